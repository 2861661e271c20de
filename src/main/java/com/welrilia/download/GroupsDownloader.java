/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.welrilia.download;

public class GroupsDownloader {
}
