/*
 * Fails a build when the plugin artifact CheyenneMavenPlugin and the compile dependency
 * CheyenneEngine have different base versions. Each list is searched by artifact id only, and the
 * first match wins.
 */
package nl.evlavel.cheyenne.maven;

import java.util.Iterator;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

public class CheyenneMojoUtils
{
	public static void validateVersion(MavenProject project)
		throws MojoExecutionException
	{
		Artifact lCheyenneMavenPluginArtifact = null;
		for (Iterator<Artifact> lIter = project.getPluginArtifacts().iterator(); lIter.hasNext();)
		{
			Artifact lArtifact = lIter.next();
			if ("CheyenneMavenPlugin".equals(lArtifact.getArtifactId()))
			{
				lCheyenneMavenPluginArtifact = lArtifact;
				break;
			}
		}

		Artifact lCheyenneEngineArtifact = null;
		for (Iterator<Artifact> lIter = project.getCompileArtifacts().iterator(); lIter.hasNext();)
		{
			Artifact lArtifact = lIter.next();
			if ("CheyenneEngine".equals(lArtifact.getArtifactId()))
			{
				lCheyenneEngineArtifact = lArtifact;
				break;
			}
		}

		// If either artifact is absent, the check passes without a message. Comparing base
		// versions means a timestamped snapshot compares as its -SNAPSHOT form.
		if (lCheyenneMavenPluginArtifact != null
			&& lCheyenneEngineArtifact != null
			&& !lCheyenneMavenPluginArtifact.getBaseVersion().equals(lCheyenneEngineArtifact.getBaseVersion()))
		{
			throw new MojoExecutionException
				( "Cheyenne Maven plugin version ("
					+ lCheyenneMavenPluginArtifact.getBaseVersion()
					+ ") is not identical to the Cheyenne version ("
					+ lCheyenneEngineArtifact.getBaseVersion()
					+ ")" );
		}
	}
}
