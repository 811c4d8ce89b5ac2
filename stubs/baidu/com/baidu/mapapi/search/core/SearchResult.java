// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

	public ERRORNO error = ERRORNO.NO_ERROR;
}
