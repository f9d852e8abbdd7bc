/*
 * Stand-in for the platform's paging model: which page of a list is wanted (page number from 1,
 * page size) and, once read, how many rows the whole list has. The DAOs read the page as MyBatis
 * RowBounds.
 */
package com.lc.ibps.api.base.page;

import java.io.Serializable;

public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int pageNo;
	private final int pageSize;
	/** Rows of the whole list, set when the list is read; null until then or when not counted. */
	private Integer totalCount;

	public Page(int pageNo, int pageSize) {
		if (pageNo < 1 || pageSize < 1) {
			throw new IllegalArgumentException("page " + pageNo + " of size " + pageSize);
		}
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
}
