/*
 * Stand-in for the Cheyenne compiler's Language, which no registry serves: only the members that
 * CheyenneCompileMojo calls.
 */
package nl.evlavel.cheyenne.compiler;

/**
 * The languages of an application, from a comma-separated list of two-letter codes such as "nl,en".
 */
public class Language
{
	final String[] iCodes;

	public Language(String languageDef)
	{
		iCodes = languageDef.trim().split("\\s*,\\s*");
	}

	/**
	 * Returns null when every entry is a two-letter code, else a message naming the first entry
	 * that isn't.
	 */
	public String parseLanguage()
	{
		for (String lCode : iCodes)
		{
			if (!lCode.matches("[a-zA-Z]{2}"))
				return "'" + lCode + "' is not a two-letter language code";
		}
		return null;
	}
}
