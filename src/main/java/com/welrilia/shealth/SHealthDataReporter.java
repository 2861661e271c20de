/*
 * Empty marker type shared by the health data reader and writer interfaces.
 */
package com.welrilia.shealth;

interface SHealthDataReporter {
}
