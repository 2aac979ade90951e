package cn.com.calnovan;

import cn.com.Entiy.AppInfo;

import java.util.Comparator;

/**
 * Orders files by their modification time, newest first.
 */
public class FileComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo file1, AppInfo file2) {
		// The arguments are swapped so the newest comes first. Long.compare cannot overflow, as
		// subtracting two longs can.
		return Long.compare(file2.getLongTime(), file1.getLongTime());
	}
}
