/*
 * Generates Java sources from Cheyenne XML dialogs during generate-sources. It checks that the
 * plugin and engine versions match, scans the source directory recursively for .xml dialogs, and
 * compiles each one that is newer than its generated .java file. All compiles share one Compiler
 * and one ChyWSDLWriter; the writer is attached before the first dialog is compiled and written
 * out only after the loop. The output directory is then registered as a compile source root and as
 * a resource root for .wsdl files.
 */
package nl.evlavel.cheyenne.maven;

import com.pyx4j.log4j.MavenLogAppender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.evlavel.cheyenne.compiler.Language;
import nl.evlavel.cheyenne.compiler.SOAP.ChyWSDLWriter;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;

/**
 * Chy compiler mojo
 *
 * @goal compile
 * @phase generate-sources
 * @requiresDependencyResolution compile
 */
public class CheyenneCompileMojo extends AbstractMojo
{
	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;

	/**
	 * @component
	 * @required
	 * @readonly
	 */
	private MavenProjectHelper projectHelper;

	/**
	 * Chy app dir
	 *
	 * @parameter expression="${project.basedir}/chy-compile"
	 * @required
	 */
	private File srcdir;

	/**
	 * Generated destination java source classes
	 *
	 * @parameter expression="${project.build.directory}/generated-sources/chy-compile"
	 * @required
	 */
	private File destdir;

	/**
	 * @parameter expression="app"
	 * @required
	 */
	private String application;

	/**
	 * @parameter
	 */
	private String languageDef;

	/**
	 * @parameter expression="false"
	 */
	private Boolean legacy;

	/**
	 * @parameter expression="false"
	 */
	private Boolean verbose;
	
	public void execute()
		throws MojoExecutionException
	{
		CheyenneMojoUtils.validateVersion(project);

		// This is paired with endPluginLog in the finally block, so the log routing is undone on
		// the early return and on any exception as well.
		MavenLogAppender.startPluginLog(this);
		try
		{
			nl.evlavel.cheyenne.compiler.Compiler lCompiler = new nl.evlavel.cheyenne.compiler.Compiler();

			getLog().info("Cheyenne compiler version " + lCompiler.getVersion());

			List<File> lDialogs = new ArrayList<File>();
			getLog().info("Scanning " + srcdir.getAbsolutePath() + " for Cheyenne dialogs");
			determineDialogs(srcdir, lDialogs);
			getLog().info("Found " + lDialogs.size() + " Cheyenne dialogs");
			// With no dialogs the goal stops here: no WSDL is written and destdir is not added as
			// a source root. The finally block still runs.
			if (lDialogs.size() == 0)
				return;

			Language lLanguage = null;
			if (languageDef == null)
			{
				getLog().warn("No languages defined");
			}
			else
			{
				getLog().info("Using languages: " + languageDef);
				lLanguage = new Language(languageDef);
				// A parse error is only logged. The same Language object is still passed to every
				// compileFile call below.
				String lParseError = lLanguage.parseLanguage();
				if (lParseError != null)
					getLog().error("Language parsing failed: "+ lParseError);
			}

			//In maven compilation, the destination directory needs to be beneath the app package
			File lDestDir = lCompiler.createDestPath(destdir, "nl.evlavel.chyapp." + application);
				
			ChyWSDLWriter lWrite = new ChyWSDLWriter();
			lWrite.setServiceName(application);
			lCompiler.setChyWSDLWriter(lWrite);

			for (File lSrcFile : lDialogs)
			{
				// This strips the source directory plus one separator. For example, srcdir
				// /p/chy-compile and file /p/chy-compile/a/b/D.xml give a/b/D.xml, and the target
				// becomes lDestDir/a/b/D.java.
				String lDialogRelativePath = lSrcFile.getAbsolutePath().substring(srcdir.getAbsolutePath().length()+1);
				File lDstFile = new File(lDestDir, lDialogRelativePath.replace(".xml", ".java"));

				getLog().debug(lSrcFile.getAbsolutePath() + "  ->  " + lDstFile.getAbsolutePath());

				// Calculate package suffix
				String lPackagePostfix = lDialogRelativePath.substring(0, lDialogRelativePath.length() - lSrcFile.getName().length()).replace(File.separator, ".");
				while (lPackagePostfix.endsWith(".")) lPackagePostfix = lPackagePostfix.substring(0, lPackagePostfix.length() -1);
				// Worked example: a/b/D.xml leaves "a/b/", which becomes "a.b.", then is trimmed
				// to "a.b" and prefixed to ".a.b". A dialog directly in srcdir leaves an empty
				// string, which stays empty.
				if (lPackagePostfix.length()>0) lPackagePostfix = "." + lPackagePostfix;

				// lastModified is 0 for a file that does not exist, so a dialog without output is
				// always compiled. Dialogs whose output is at least as new are skipped.
				if (lSrcFile.lastModified() > lDstFile.lastModified())
				{
					// The package argument is the application plus the folder suffix, for example
					// "app.a.b".
					boolean lSuccess =
						lCompiler.compileFile
							( application + lPackagePostfix, lSrcFile, lDstFile, legacy, verbose, lLanguage);
					// The first failing dialog aborts the goal. Later dialogs are not compiled and
					// no WSDL is written.
					if (lSuccess == false)
						throw new MojoExecutionException("Error compiling dialog " + lSrcFile.getName());
				}
			}
			// The WSDL goes under destdir itself, not under the package directory, in
			// WEB-INF/services/<service name>/META-INF.
			File lWSDLFile=new File(destdir, "/WEB-INF/services/"+ lWrite.getServiceName() + "/META-INF");
			lWrite.WriteFile(lWSDLFile.getAbsolutePath());
			
			if (project != null)
			{
				project.addCompileSourceRoot(destdir.getAbsolutePath());
				
				projectHelper.addResource(
					project, destdir.getAbsolutePath(), Collections.singletonList("**/**.wsdl"), new ArrayList());
			}
		}
		finally
		{
			MavenLogAppender.endPluginLog(this);
		}
	}

	/**
	 * Walks the tree depth-first, adding every file whose name ends in .xml. A null directory, or
	 * one whose listing returns null, adds nothing. The order follows listFiles, which is not
	 * sorted.
	 */
	private void determineDialogs(File dir, List<File> dialogs)
	{
		if (dir == null)
			return;
		if (dir.listFiles() == null)
			return;

		for (File lFile : dir.listFiles())
		{
			if (lFile.isDirectory())
				determineDialogs(lFile, dialogs);
			else if (lFile.getName().endsWith(".xml"))
				dialogs.add(lFile);
		}
	}
}
