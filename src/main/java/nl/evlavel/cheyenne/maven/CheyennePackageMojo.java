/*
 * Packages a Cheyenne web project as a WAR and also produces a second jar classified
 * staticcontent. execute points the inherited WAR build at the web directory, runs it, and then
 * builds the static jar. That jar takes the template's static/chy folder (unpacked into
 * templateDirectory by buildExplodedWebapp), every unpacked staticcontent dependency, and the
 * project's web/static. buildExplodedWebapp layers the webapp in a fixed order: template dynamic
 * and static parts, each war dependency as an overlay, the superclass build, and finally the
 * project's classes and web folders.
 */
package nl.evlavel.cheyenne.maven;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import nl.evlavel.org.apache.maven.plugin.war.WarMojo;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.archiver.MavenArchiver;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.UnArchiver;
import org.codehaus.plexus.archiver.jar.JarArchiver;
import org.codehaus.plexus.archiver.jar.ManifestException;
import org.codehaus.plexus.archiver.manager.NoSuchArchiverException;

/**
 * Cheyenne project packager Mojo
 * 
 * @goal package
 * @phase package
 * @requiresDependencyResolution runtime
 */
public class CheyennePackageMojo extends WarMojo
{
	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject projectCheyennePackageMojo;

	/**
	 * Single directory for extracting web sources.
	 * 
	 * @parameter expression="${project.basedir}/web"
	 * @required
	 */
	private File webSourceDirectory;

	/**
	 * Cheyenne template artifact
	 * 
	 * @parameter expression="nl chyenne chyenne"
	 * @required
	 */
	private String templateGroupId;

	/**
	 * Cheyenne template artifact
	 * 
	 * @parameter expression="nl chyenne chyenne"
	 * @required
	 */
	private String templateArtifactId;

	/**
	 * Template exploded
	 * 
	 * @parameter expression="${project.build.directory}/cheyenne"
	 * @required
	 */
	private File templateDirectory;

	/**
	 * Overlay explosion directory
	 * 
	 * @parameter expression="${project.build.directory}/overlays"
	 * @required
	 */
	private File overlaysDirectory;

	/**
	 * Staticcontents explosion directory
	 * 
	 * @parameter expression="${project.build.directory}/staticcontents"
	 * @required
	 */
	private File staticcontentsDirectory;

	/**
	 * The JARArchiver to be used.
	 * 
	 * @component role="org.codehaus.plexus.archiver.Archiver" roleHint="jar"
	 * @required
	 */
	private JarArchiver jarArchiver;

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
	private MavenProjectHelper projectHelperCheyennePackageMojo;

	/**
	 * Whether or not this project is of type war; when not set, taken from the project's packaging
	 * 
	 * @parameter
	 */
	private Boolean isOverlay;	

	public void execute()
		throws MojoExecutionException
	{
		CheyenneMojoUtils.validateVersion(projectCheyennePackageMojo);

		try
		{
			getLog().info("Packaging Cheyenne project");
	
			setWarSourceDirectory(webSourceDirectory);
			// When isOverlay is unset, a project packaged as war clears iArchiveLib. When it is
			// set, it decides on its own. Otherwise iArchiveLib keeps its inherited value.
			if (isOverlay == null ? "war".equals(projectCheyennePackageMojo.getPackaging()) : isOverlay)
				iArchiveLib = false;

			// This runs the inherited WAR build. This class overrides buildExplodedWebapp, which
			// lays out the webapp contents.
			super.execute();

			getLog().info("Creating staticcontent jar...");
			// The name is built from the build directory and final name. For example, target and
			// myapp-1.0 give target/myapp-1.0.staticcontent.jar.
			File lStaticArchiveFile = new File(projectCheyennePackageMojo.getBuild().getDirectory(), projectCheyennePackageMojo.getBuild().getFinalName() + ".staticcontent.jar");
			MavenArchiver lMavenArchiver = new MavenArchiver();
			lMavenArchiver.setArchiver(jarArchiver);
			lMavenArchiver.setOutputFile(lStaticArchiveFile);
			getLog().info("Including template content");
			// This is the same template folder that buildExplodedWebapp unpacks. It is skipped
			// when absent, for example when no template artifact was found.
			File lTemplateStaticContent = new File(templateDirectory, "/static/chy");
			if (lTemplateStaticContent.exists())
				jarArchiver.addDirectory(lTemplateStaticContent);
	
			getLog().debug("Determining staticcontent artifacts");
			for (Iterator<Artifact> lIter = projectCheyennePackageMojo.getDependencyArtifacts().iterator(); lIter.hasNext();)
			{
				Artifact lArtifact = lIter.next();
				// The classifier must match exactly. This is the same classifier this goal
				// attaches below, so another Cheyenne project's static jar is picked up here.
				if ("staticcontent".equals(lArtifact.getClassifier()))
				{
					getLog().info("Including staticcontent artifact " + lArtifact.getGroupId() + ":" + lArtifact.getArtifactId() + ":" + lArtifact.getVersion());
					// Each artifact unpacks into a folder named by its artifact id, so two
					// artifacts with the same id share one folder.
					File lStaticcontentDirectory = new File(staticcontentsDirectory, lArtifact.getArtifactId());
					lStaticcontentDirectory.mkdirs();
					try
					{
						UnArchiver lUnArchiver = archiverManager.getUnArchiver(lArtifact.getFile());
						lUnArchiver.setSourceFile(lArtifact.getFile());
						lUnArchiver.setDestDirectory(lStaticcontentDirectory);
						lUnArchiver.extract();
						jarArchiver.addDirectory(lStaticcontentDirectory);
					}
					catch (NoSuchArchiverException e)
					{
						// Any unpack failure aborts the whole goal rather than skipping that
						// artifact.
						throw new MojoExecutionException("Could not find unarchiver for: " + lArtifact.getFile(), e);
					}
					catch (ArchiverException e)
					{
						throw new MojoExecutionException("Error unpacking file: " + lArtifact.getFile() + " to: " + lStaticcontentDirectory, e);
					}
				}
			}
	
			getLog().info("Including project's contents");
			File lProjectStaticContent = new File(projectCheyennePackageMojo.getBasedir(), "/web/static");
			// The project's own static folder is added after the template and the dependency
			// content.
			if (lProjectStaticContent.exists())
				jarArchiver.addDirectory(lProjectStaticContent);
			
			// The jar is written only here, holding every directory added to jarArchiver above.
			// Manifest and dependency-resolution failures are mapped by the catch blocks below.
			lMavenArchiver.createArchive(getProject(), mavenArchiveConfiguration);
	
			// Attached as type jar with classifier staticcontent, so it is deployed next to the
			// main artifact.
			projectHelperCheyennePackageMojo.attachArtifact(getProject(), "jar", "staticcontent", lStaticArchiveFile);
		}
		catch (DependencyResolutionRequiredException e)
		{
			throw new MojoExecutionException("Error assembling static zip: " + e.getMessage(),e);
		}
		catch (ManifestException e)
		{
			throw new MojoExecutionException("Error assembling static zip",e);
		}
		catch (IOException e)
		{
			throw new MojoExecutionException("Error assembling static zip",e);
		}
		catch (ArchiverException e)
		{
			throw new MojoExecutionException("Error assembling static zip: " + e.getMessage(),e);
		}
	}

	/**
	 * Builds the exploded webapp as layers copied in this order: template, war overlays,
	 * superclass content, then project content. A missing template only warns, while an unpack or
	 * copy failure aborts the goal with a MojoExecutionException.
	 */
	public void buildExplodedWebapp(File webappDirectory)
		throws MojoExecutionException
	{
		webappDirectory.mkdirs();

		getLog().debug("Determining template artifact");
		Artifact lTemplateArtifact = null;
		for (Iterator<Artifact> lIter = projectCheyennePackageMojo.getDependencyArtifacts().iterator(); lIter.hasNext();)
		{
			Artifact lArtifact = lIter.next();
			// Both the group id and the artifact id must equal the configured template
			// coordinates. Only direct dependencies are searched, and the first match is used.
			if (lArtifact.getGroupId().equals(templateGroupId) && lArtifact.getArtifactId().equals(templateArtifactId))
			{
				lTemplateArtifact = lArtifact;
				break;
			}
		}
		if (lTemplateArtifact == null)
		{
			getLog().warn("No template artifact found!");
		}
		else
		{
			getLog().info("Using template artifact " + lTemplateArtifact.getGroupId() + ":" + lTemplateArtifact.getArtifactId() + ":" + lTemplateArtifact.getVersion());
			templateDirectory.mkdirs();
			try
			{
				UnArchiver lUnArchiver = archiverManager.getUnArchiver(lTemplateArtifact.getFile());
				lUnArchiver.setSourceFile(lTemplateArtifact.getFile());
				lUnArchiver.setDestDirectory(templateDirectory);
				lUnArchiver.extract();

				getLog().info("Adding dynamic part from template artifact");
				// The template archive is expected to hold dynamic/ and static/chy/. Both are
				// copied to the webapp root, not into subfolders.
				File lTemplateDynamicContent = new File(templateDirectory, "/dynamic");
				copyResources(lTemplateDynamicContent, webappDirectory);

				getLog().info("Adding static part from template artifact");
				File lTemplateStaticContent = new File(templateDirectory, "/static/chy");
				copyResources(lTemplateStaticContent, webappDirectory);
			}
			catch (NoSuchArchiverException e)
			{
				throw new MojoExecutionException("Could not find unarchiver for: " + lTemplateArtifact.getFile(), e);
			}
			catch (ArchiverException e)
			{
				throw new MojoExecutionException("Error unpacking file: " + lTemplateArtifact.getFile() + " to: " + templateDirectory, e);
			}
			catch (IOException e)
			{
				throw new MojoExecutionException("Error copying files to: " + webappDirectory, e);
			}
		}

		getLog().debug("Determining overlays");
		for (Iterator<Artifact> lIter = projectCheyennePackageMojo.getDependencyArtifacts().iterator(); lIter.hasNext();)
		{
			Artifact lArtifact = lIter.next();
			// Every war-typed direct dependency counts as an overlay. Each one is unpacked into
			// overlaysDirectory/<artifactId> and copied over the webapp root in dependency order.
			if (lArtifact.getType().equals("war"))
			{
				getLog().info("Using overlay artifact " + lArtifact.getGroupId() + ":" + lArtifact.getArtifactId() + ":" + lArtifact.getVersion());
				File lOverlayDirectory = new File(overlaysDirectory, lArtifact.getArtifactId());
				lOverlayDirectory.mkdirs();
				try
				{
					UnArchiver lUnArchiver = archiverManager.getUnArchiver( lArtifact.getFile() );
					lUnArchiver.setSourceFile(lArtifact.getFile());
					lUnArchiver.setDestDirectory(lOverlayDirectory);
					lUnArchiver.extract();

					getLog().info("Adding overlay artifact");
					copyResources(lOverlayDirectory, webappDirectory);
				}
				catch (NoSuchArchiverException e)
				{
					throw new MojoExecutionException("Could not find unarchiver for: " + lArtifact.getFile(), e);
				}
				catch (ArchiverException e)
				{
					throw new MojoExecutionException("Error unpacking file: " + lArtifact.getFile() + " to: " + lOverlayDirectory, e);
				}
				catch (IOException e)
				{
					throw new MojoExecutionException("Error copying files: " + lArtifact + " to: " + webappDirectory, e);
					
				}
			}
		}

		// The superclass build runs after the template and overlays but before the project's own
		// content.
		super.buildExplodedWebapp(webappDirectory);

		try
		{
			getLog().info("Adding classes from project");
			File lClasses = new File(webappDirectory, "WEB-INF/classes");
			// Project classes go to WEB-INF/classes. The web/dynamic and web/static folders go to
			// the webapp root, as the final layer.
			copyResources(getClassesDirectory(), lClasses);

			getLog().info("Adding dynamic part from project");
			File lDynamicContent = new File(projectCheyennePackageMojo.getBasedir(), "/web/dynamic");
			copyResources(lDynamicContent, webappDirectory);

			getLog().info("Adding static part from project");
			File lStaticContent = new File(projectCheyennePackageMojo.getBasedir(), "/web/static");
			copyResources(lStaticContent, webappDirectory);
		}
		catch (IOException e)
		{
			throw new MojoExecutionException("Error copying files: " + templateDirectory + " to: " + webappDirectory, e);
		}
	}
}
