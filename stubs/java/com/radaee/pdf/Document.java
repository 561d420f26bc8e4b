package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Radaee PDF renderer's document (not served; nothing is rendered): it opens a
 * PDF file and counts its page objects.
 */
public class Document {

    private String text;

    /**
     * Returns 0 when the file is opened, -1 when it can't be read, -3 when it is no PDF.
     */
    public int Open(String path, String password) {
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return -1;
        }
        return text.startsWith("%PDF-") ? 0 : -3;
    }

    public int GetPageCount() {
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public void Close() {
        text = null;
    }
}
