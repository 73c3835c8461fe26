package nl.evlavel.org.apache.maven.plugin.war;

import java.io.File;
import java.io.IOException;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.archiver.MavenArchiver;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.jar.ManifestException;
import org.codehaus.plexus.archiver.war.WarArchiver;

/**
 * Builds the exploded webapp and archives it as the project's war.
 */
public class WarMojo extends AbstractWarMojo
{
	/**
	 * The WarArchiver to be used.
	 *
	 * @component role="org.codehaus.plexus.archiver.Archiver" roleHint="war"
	 * @required
	 */
	private WarArchiver warArchiver;

	/**
	 * Whether WEB-INF/lib of the exploded webapp goes into the war.
	 */
	protected boolean iArchiveLib = true;

	public void execute()
		throws MojoExecutionException
	{
		buildExplodedWebapp(getWebappDirectory());

		File lWarFile = new File(getProject().getBuild().getDirectory(), getProject().getBuild().getFinalName() + ".war");
		try
		{
			// WEB-INF/web.xml is taken from the webapp folder, and is not required.
			warArchiver.setIgnoreWebxml(false);
			warArchiver.setExpectWebXml(false);
			warArchiver.addDirectory(getWebappDirectory(), null, iArchiveLib ? null : new String[] { "WEB-INF/lib/**" });
			MavenArchiver lMavenArchiver = new MavenArchiver();
			lMavenArchiver.setArchiver(warArchiver);
			lMavenArchiver.setOutputFile(lWarFile);
			lMavenArchiver.createArchive(getProject(), new MavenArchiveConfiguration());
		}
		catch (ArchiverException | ManifestException | IOException | DependencyResolutionRequiredException e)
		{
			throw new MojoExecutionException("Error assembling war: " + e.getMessage(), e);
		}
		getProject().getArtifact().setFile(lWarFile);
	}
}
