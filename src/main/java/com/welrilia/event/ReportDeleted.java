/*
 * Empty marker type for a report deletion; it carries no data.
 */
package com.welrilia.event;

public class ReportDeleted {
}
