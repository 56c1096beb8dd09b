/*
 * Checks the text-file helper class named Test. openFile, several writeText calls and closeFile
 * append to a path, and readAsText answers with JSON holding success and strText. Reopening a file
 * keeps its old text, and a path with no file gives a fixed failure string.
 */
package com.ELVILIA.aigxPractice.filewriteread;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The annotation is written in full because the class under test is also named Test.
     */
    @org.junit.Test
    public void writesAppendsAndReadsBack() throws Exception {
        String path = new File(tmp.getRoot(), "notes.txt").getPath();
        // Fully qualified for the same reason, as a plain Test would clash with the annotation's
        // name.
        com.ELVILIA.aigxPractice.filewriteread.Test files = new com.ELVILIA.aigxPractice.filewriteread.Test();
        files.openFile(path);
        files.writeText(path, "first line\n");
        files.writeText(path, "second");
        files.closeFile();

        JSONObject read = JSON.parseObject(files.readAsText(path));
        assertEquals(true, read.getBoolean("success"));
        // The newline written after the first line is not in the text read back, so the two writes
        // join directly.
        assertEquals("first linesecond", read.getString("strText"));

        files.openFile(path);
        files.writeText(path, "+");
        files.closeFile();
        // A second open appends rather than truncating: one more character after the old text.
        assertEquals("first linesecond+", JSON.parseObject(files.readAsText(path)).getString("strText"));
    }

    @org.junit.Test
    public void missingFileReadsAsFailure() {
        String read = new com.ELVILIA.aigxPractice.filewriteread.Test().readAsText(new File(tmp.getRoot(), "none.txt").getPath());
        // Compared as an exact string, with single quotes, not parsed as JSON.
        assertEquals("{'success':'false'}", read);
    }
}
