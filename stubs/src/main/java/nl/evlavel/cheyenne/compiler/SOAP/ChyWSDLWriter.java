/*
 * Stand-in for the Cheyenne compiler's WSDL writer, which no registry serves: only the members that
 * CheyenneCompileMojo calls, and addDialog, through which the stand-in Compiler reports each dialog.
 */
package nl.evlavel.cheyenne.compiler.SOAP;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a WSDL 1.1 document for a service, with one operation for each dialog compiled.
 */
public class ChyWSDLWriter
{
	private String iServiceName;

	private final List<String> iDialogs = new ArrayList<String>();

	public void setServiceName(String serviceName)
	{
		iServiceName = serviceName;
	}

	public String getServiceName()
	{
		return iServiceName;
	}

	public void addDialog(String dialogName)
	{
		iDialogs.add(dialogName);
	}

	/**
	 * Creates folder and writes &lt;serviceName&gt;.wsdl in it.
	 */
	public void WriteFile(String folder)
	{
		StringBuilder lMessages = new StringBuilder();
		StringBuilder lOperations = new StringBuilder();
		for (String lDialog : iDialogs)
		{
			lMessages.append("\t<message name=\"").append(lDialog).append("\"/>\n");
			lOperations.append("\t\t<operation name=\"").append(lDialog).append("\">\n\t\t\t<input message=\"tns:").append(lDialog).append("\"/>\n\t\t</operation>\n");
		}
		String lWsdl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<definitions name=\"" + iServiceName + "\" targetNamespace=\"urn:" + iServiceName + "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"urn:" + iServiceName + "\">\n"
			+ lMessages
			+ "\t<portType name=\"" + iServiceName + "PortType\">\n" + lOperations + "\t</portType>\n"
			+ "\t<service name=\"" + iServiceName + "\"/>\n"
			+ "</definitions>\n";
		File lFolder = new File(folder);
		lFolder.mkdirs();
		try
		{
			Files.write(new File(lFolder, iServiceName + ".wsdl").toPath(), lWsdl.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
