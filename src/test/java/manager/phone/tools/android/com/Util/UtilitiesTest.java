/*
 * Checks the static Utilities helpers directly on a temporary folder, without the activity. They
 * cover copy refusing any existing target, delete, rename and newFolder throwing IOException for
 * missing paths, a cut onto its own path, and the size text that formateSize builds.
 */
package manager.phone.tools.android.com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The failures and rules that the file explorer's jobs rest on. */
public class UtilitiesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void copyRefusesToOverwriteAndLeavesTheTargetAlone() throws Exception {
		File source = temp.newFile("s.txt");
		Files.write(source.toPath(), "new".getBytes());
		File target = temp.newFile("t.txt");
		Files.write(target.toPath(), "old".getBytes());
		// Both an existing other file and the source itself count as an existing target.
		assertThrows(IOException.class, () -> Utilities.fileCopy(source, target));
		assertThrows(IOException.class, () -> Utilities.fileCopy(source, source));
		// Read after both failed copies, showing neither failure truncated or overwrote either
		// file.
		assertEquals("old", new String(Files.readAllBytes(target.toPath())));
		assertEquals("new", new String(Files.readAllBytes(source.toPath())));
	}

	@Test
	public void missingFilesCanNotBeDeletedOrRenamed() throws Exception {
		File missing = new File(temp.getRoot(), "missing");
		assertThrows(IOException.class, () -> Utilities.fileDelete(missing));
		assertThrows(IOException.class, () -> Utilities.fileRename(missing, new File(temp.getRoot(), "other")));
		// A missing parent makes newFolder throw rather than create the parents.
		assertThrows(IOException.class, () -> Utilities.newFolder(new File(missing, "child")));
	}

	@Test
	public void cutOntoItselfKeepsTheFile() throws Exception {
		File file = temp.newFile("keep.txt");
		// A separately built File for the same path, so source and target are equal.
		Utilities.fileCut(file, new File(temp.getRoot(), "keep.txt"));
		assertTrue(file.exists());
	}

	@Test
	public void sizesReadInTheLargestWholeUnit() {
		// 1023 stays in bytes with no decimals; 1536 / 1024 = 1.5 gives "1.50KB"; 2097152 bytes is
		// exactly 2 MB, giving "2.00MB".
		assertEquals("1023B", Utilities.formateSize(1023));
		assertEquals("1.50KB", Utilities.formateSize(1536));
		assertEquals("2.00MB", Utilities.formateSize(2L * 1024 * 1024));
	}
}
