package com.peltetia.qtest.migrate.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.util.HtmlUtils;

public final class Strings {

    private static final Pattern BODY_START = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);

    private Strings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The inner HTML of the body element when there is one, else the text as it is.
     */
    public static String body(String html) {
        Matcher start = BODY_START.matcher(html);
        if (!start.find()) {
            return html;
        }
        int end = html.toLowerCase().lastIndexOf("</body>");
        return html.substring(start.end(), end < start.end() ? html.length() : end);
    }

    /**
     * Replaces each tag with a space, decodes entities and collapses whitespace: "<p>a&amp;b</p>
     * <p>c</p>" gives "a&b c".
     */
    public static String html2TextWithSpace(String html) {
        String text = HtmlUtils.htmlUnescape(html.replaceAll("<[^>]*>", " "));
        return text.replaceAll("[\\s\\u00A0]+", " ").trim();
    }

    public static String encodeBase64(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String trimEndSlash(String value) {
        return value.replaceAll("/+$", "");
    }
}
