/* Stand-in for the MuPDF renderer's outline entry; the reader only names the type. */
package com.artifex.mupdfdemo;

/**
 * No fields at all, unlike MuPDF's OutlineItem, which carries level, title and page.
 */
public class OutlineItem {
}
