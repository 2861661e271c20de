/*
 * Callback that receives the records a reader has collected.
 */
package com.welrilia.shealth;

import java.util.List;

public interface SHealthResultListener {
	void onDataRead(List<SHealthData> healthDataList);
}
