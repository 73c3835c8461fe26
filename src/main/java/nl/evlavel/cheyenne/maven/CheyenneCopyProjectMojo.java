package nl.evlavel.cheyenne.maven;

import java.io.File;
import java.io.IOException;

import nl.evlavel.org.apache.maven.plugin.war.AbstractWarMojo;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;

/**
 * Copies project classes, web/dynamic and web/static into the webapp directory without building a
 * war archive.
 *
 * @goal copy-project
 * @requiresDependencyResolution compile
 */
public class CheyenneCopyProjectMojo extends AbstractWarMojo
{
	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject projectCheyenneCopyProjectMojo;

	/**
	 * Single directory for extracting web sources.
	 * 
	 * @parameter expression="${project.basedir}/web"
	 * @required
	 */
	private File webSourceDirectory;

	/**
	 * The Maven Archive Configuration class instance
	 * 
	 * @parameter
	 */
	private MavenArchiveConfiguration mavenArchiveConfiguration = new MavenArchiveConfiguration();

	/**
	 * @component
	 * @required
	 * @readonly
	 *
	 */
	private MavenProjectHelper projectHelperCheyenneCopyProjectMojo;

	public void execute()
		throws MojoExecutionException
	{
		// The version check runs before any directory is created or file copied.
		CheyenneMojoUtils.validateVersion(projectCheyenneCopyProjectMojo);

		getLog().info("Developer's copy Cheyenne project");

		try
		{
			if ( !getWebappDirectory().exists() )
			{
				getWebappDirectory().mkdirs();
			}

			getLog().info("Adding classes from project");
			File lClasses = new File(getWebappDirectory(), "WEB-INF/classes");
			// Classes are copied first, then dynamic, then static content, all into the same
			// webapp tree. Static content is therefore copied last.
			copyResources(getClassesDirectory(), lClasses);

			getLog().info("Adding dynamic part from project");
			// These paths are fixed under the project basedir and do not follow
			// webSourceDirectory.
			File lDynamicContent = new File(projectCheyenneCopyProjectMojo.getBasedir(), "/web/dynamic");
			copyResources(lDynamicContent, getWebappDirectory());

			getLog().info("Adding static part from project");
			File lStaticContent = new File(projectCheyenneCopyProjectMojo.getBasedir(), "/web/static");
			copyResources(lStaticContent, getWebappDirectory());
		}
		catch (IOException e)
		{
			throw new MojoExecutionException( "Error copying files to: " + getWebappDirectory(), e);
		}
	}
}
