/*
 * Stand-in for the Cheyenne compiler, which no registry serves: only the members that
 * CheyenneCompileMojo calls. It parses each dialog and writes a Java class holding what the dialog
 * declares.
 */
package nl.evlavel.cheyenne.compiler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.evlavel.cheyenne.compiler.SOAP.ChyWSDLWriter;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Compiles Cheyenne dialogs into Java classes in packages under nl.evlavel.chyapp.
 */
public class Compiler
{
	private static final Logger iLog = Logger.getLogger(Compiler.class);

	private ChyWSDLWriter iWSDLWriter;

	/**
	 * The version in this jar's manifest.
	 */
	public String getVersion()
	{
		return Compiler.class.getPackage().getImplementationVersion();
	}

	/**
	 * Creates destdir plus the folders of packageName, and returns that folder.
	 */
	public File createDestPath(File destdir, String packageName)
	{
		File lDestPath = new File(destdir, packageName.replace('.', File.separatorChar));
		lDestPath.mkdirs();
		return lDestPath;
	}

	public void setChyWSDLWriter(ChyWSDLWriter writer)
	{
		iWSDLWriter = writer;
	}

	/**
	 * Writes javaFile, class nl.evlavel.chyapp.&lt;packageName&gt;.&lt;dialog name&gt;, holding the name
	 * of each child of the dialog's root element and the language codes, and adds the dialog to the
	 * WSDL writer. Returns false when the dialog can't be parsed or written. legacy is not used by
	 * this stand-in.
	 */
	public boolean compileFile(String packageName, File dialog, File javaFile, Boolean legacy, Boolean verbose, Language language)
	{
		String lClassName = dialog.getName().substring(0, dialog.getName().length() - ".xml".length());
		if (Boolean.TRUE.equals(verbose))
			iLog.info("Compiling dialog " + dialog.getPath());
		try
		{
			Element lRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dialog).getDocumentElement();
			StringBuilder lSource = new StringBuilder("package nl.evlavel.chyapp." + packageName + ";\n\npublic class " + lClassName + "\n{\n\tpublic static final String[] NAMES = {");
			for (Node lChild = lRoot.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
			{
				if (lChild instanceof Element && ((Element)lChild).hasAttribute("name"))
					lSource.append(quote(((Element)lChild).getAttribute("name")));
			}
			lSource.append("};\n");
			if (language != null)
			{
				lSource.append("\tpublic static final String[] LANGUAGES = {");
				for (String lCode : language.iCodes)
					lSource.append(quote(lCode));
				lSource.append("};\n");
			}
			lSource.append("}\n");
			javaFile.getParentFile().mkdirs();
			Files.write(javaFile.toPath(), lSource.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			iLog.error("Error compiling dialog " + dialog.getPath() + ": " + e.getMessage());
			return false;
		}
		iWSDLWriter.addDialog(lClassName);
		return true;
	}

	private static String quote(String value)
	{
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\", ";
	}
}
