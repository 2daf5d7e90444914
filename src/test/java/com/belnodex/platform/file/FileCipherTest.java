package com.belnodex.platform.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The edition reader keeps page PDFs scrambled in its cache and reads them back through this cipher. */
@RunWith(RobolectricTestRunner.class)
public class FileCipherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scrambledPageReadsBackAsTheOriginalBytes() throws Exception {
        byte[] original = new byte[2500]; // spans three 1 KiB blocks, each with its own key
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(original);
        File page = folder.newFile("page.pdf");
        Files.write(page.toPath(), original);

        // Returns a new file and removes the plain one, as checked below.
        File scrambled = FileCipher.encryptFile(page);

        assertFalse("the plain page is deleted", page.exists());
        byte[] stored = Files.readAllBytes(scrambled.toPath());
        // The stored file is exactly as long as the original: no padding or header is added.
        assertEquals(original.length, stored.length);
        assertFalse(Arrays.equals(original, stored));
        assertArrayEquals(original, FileCipher.decryptFile(scrambled));
    }
}
