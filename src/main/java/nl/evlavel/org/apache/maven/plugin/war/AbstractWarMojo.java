package nl.evlavel.org.apache.maven.plugin.war;

import java.io.File;
import java.io.IOException;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.archiver.manager.ArchiverManager;
import org.codehaus.plexus.util.FileUtils;

/**
 * Base of the war goals: the project's folders, and copying them into the exploded webapp.
 */
public abstract class AbstractWarMojo extends AbstractMojo
{
	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;

	/**
	 * The project's compiled classes
	 *
	 * @parameter expression="${project.build.outputDirectory}"
	 * @required
	 */
	private File classesDirectory;

	/**
	 * The exploded webapp
	 *
	 * @parameter expression="${project.build.directory}/${project.build.finalName}"
	 * @required
	 */
	private File webappDirectory;

	/**
	 * Web sources copied into the exploded webapp
	 *
	 * @parameter expression="${basedir}/src/main/webapp"
	 * @required
	 */
	private File warSourceDirectory;

	/**
	 * @component
	 * @required
	 * @readonly
	 */
	protected ArchiverManager archiverManager;

	public MavenProject getProject()
	{
		return project;
	}

	public File getClassesDirectory()
	{
		return classesDirectory;
	}

	public File getWebappDirectory()
	{
		return webappDirectory;
	}

	public void setWarSourceDirectory(File warSourceDirectory)
	{
		this.warSourceDirectory = warSourceDirectory;
	}

	/**
	 * Copies the tree under source into target, overwriting. Does nothing when source does not exist.
	 */
	public void copyResources(File source, File target)
		throws IOException
	{
		if (source.exists())
			FileUtils.copyDirectoryStructure(source, target);
	}

	/**
	 * Creates webappDirectory, copies warSourceDirectory into it, and each runtime-scope jar
	 * dependency into WEB-INF/lib.
	 */
	public void buildExplodedWebapp(File webappDirectory)
		throws MojoExecutionException
	{
		webappDirectory.mkdirs();
		try
		{
			copyResources(warSourceDirectory, webappDirectory);

			File lLibDirectory = new File(webappDirectory, "WEB-INF/lib");
			ScopeArtifactFilter lRuntimeFilter = new ScopeArtifactFilter(Artifact.SCOPE_RUNTIME);
			for (Artifact lArtifact : project.getArtifacts())
			{
				if ("jar".equals(lArtifact.getType()) && lRuntimeFilter.include(lArtifact))
					FileUtils.copyFileToDirectory(lArtifact.getFile(), lLibDirectory);
			}
		}
		catch (IOException e)
		{
			throw new MojoExecutionException("Error copying files to: " + webappDirectory, e);
		}
	}
}
