/*
 * Checks two rules with JUnit: version strings compare part by part as numbers, and a folder
 * verifies only while its files match the time last written.
 */
package cn.uc.gamesdk.preloader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The version order and folder verification that decide reset, patch and release. */
public class PreloadRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void versionsCompareAsDottedNumbersWithEmptyLowest() {
		assertTrue(FileOps.compareVersions("1.10", "1.9") > 0);
		assertTrue(FileOps.compareVersions("1.0.0", "1.0.1") < 0);
		// Missing trailing parts count as zero, so 1.0 and 1 compare equal.
		assertEquals(0, FileOps.compareVersions("1.0", "1"));
		// An empty version sorts below every non-empty one, and two empty versions are equal.
		assertTrue(FileOps.compareVersions("0.1", "") > 0);
		assertTrue(FileOps.compareVersions("", "0.1") < 0);
		assertEquals(0, FileOps.compareVersions("", ""));
	}

	@Test
	public void aFolderVerifiesOnlyAsLastStamped() throws Exception {
		FolderVerifier verifier = new FolderVerifier(folder.getRoot().getPath());
		assertTrue(verifier.verify());
		File plugin = folder.newFile("a.apk");
		assertFalse(verifier.verify());
		// Writing back the time that readTime returns makes the new file count as stamped. Moving
		// its modification time 5000 ms later then has to make verify fail again.
		assertTrue(verifier.writeTime(verifier.readTime()));
		assertTrue(verifier.verify());
		assertTrue(plugin.setLastModified(plugin.lastModified() + 5000));
		assertFalse(verifier.verify());
	}
}
