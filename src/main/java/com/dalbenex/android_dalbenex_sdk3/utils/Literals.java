/*
 * Shared string constants for building URLs, query strings, HTML fragments and resource names, so
 * utilities use the same literal instead of retyping it.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

public class Literals {

  public static final String PERCENT_SIGN = "%";
  public static final String FORWARD_SLASH = "/";
  /**
   * This charset name is passed to InputStreamReader by JsonUtils and ConfigUtils.
   */
  public static final String UTF_8 = "UTF-8";
  public static final String COLON = ":";
  public static final String COMMA_SPACE = ", ";
  public static final String OPEN_SQUARE_BRACKET = "[";
  public static final String CLOSE_SQUARE_BRACKET = "]";
  public static final String EMPTY_STRING = "";
  public static final String COMMA = ",";
  public static final String TILDA_WITH_SPACES = " ~ ";
  public static final String PARAGRAPH_BREAK = "\n\n";
  public static final String HTML_LINE_BREAK = "<br>";
  public static final String BOOLEAN = "boolean";
  public static final String STRING = "string";
  /**
   * ImageUtils uses this to join query parameters, and also turns it into an underscore in team
   * logo names.
   */
  public static final String AMPERSAND = "&";
  public static final String HTML_BOLD_CLOSE_TAG = "</b>";
  public static final String HTML_BOLD_OPEN_TAG = "<b>";
  public static final String LETTER_T = "T";
  public static final String EQUALS = "=";
  public static final String HTML_OPEN_LIST = "<li>";
  public static final String HTML_CLOSE_LIST = "</li>";
  /**
   * ImageUtils turns dots and spaces in team names into underscores when it builds drawable names.
   */
  public static final String DOT = ".";
  public static final String HTML_PARAGRAPH_OPEN_TAG = "<p>";
  public static final String HTML_PARAGRAPH_CLOSE_TAG = "</p>";
  /**
   * ImageUtils checks a URL for this character to choose between starting a query and extending
   * one.
   */
  public static final String QUESTION_MARK = "?";
  public static final String SPACE = " ";
  public static final String UNDERSCORE = "_";
  /**
   * This holds a single double-quote character; the backslash exists only in the Java source.
   */
  public static final String ESCAPED_QUOTATION_MARK = "\"";
  public static final String CURLY_BRACE_CLOSE = "}";
  public static final String CURLY_BRACE_OPEN = "{";
  public static final String TILDA = "~";
  /**
   * These are the percent-encoded bracket and brace forms. Percent-encoding hex digits can be
   * upper or lower case, so both spellings of the brackets are kept.
   */
  public static final String URL_ENCODED_OPEN_SQUARE_BRACKET = "%5B";
  public static final String URL_ENCODED_CLOSE_SQUARE_BRACKET = "%5D";
  public static final String RIGHT_ANGLE_BRACKET_WITH_SPACES = " > ";
  public static final String LOWER_CASE_URL_ENCODED_CLOSE_SQUARE_BRACKET = "%5d";
  public static final String LOWER_CASE_URL_ENCODED_OPEN_SQUARE_BRACKET = "%5b";
  public static final String URL_ENCODED_CURLY_BRACE_CLOSE = "%7D";
  public static final String URL_ENCODED_CURLY_BRACE_OPEN = "%7B";
  public static final String SEMICOLON = ";";
  /**
   * Despite the name, this holds a hyphen with a space on each side.
   */
  public static final String HYPHEN = " - ";
  public static final String MIME_DATA_TEXT_HTML = "text/html";
  public static final String LINE_SEPARATOR = "\n";
}
