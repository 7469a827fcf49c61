/*
 * Holds a status code, a list of CpuTempUrl entries and a default entry, with plain getters and
 * setters that store and return the given references without checks.
 */
package com.ixvanex.module;

import java.util.List;

public class CpuTempUrlInfo {
	int status;
	List<CpuTempUrl> cputemp_urls;
	CpuTempUrl cputemp_url_default;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<CpuTempUrl> getCputemp_urls() {
		return cputemp_urls;
	}

	public void setCputemp_urls(List<CpuTempUrl> cputemp_urls) {
		this.cputemp_urls = cputemp_urls;
	}

	public CpuTempUrl getCputemp_url_default() {
		return cputemp_url_default;
	}

	public void setCputemp_url_default(CpuTempUrl cputemp_url_default) {
		this.cputemp_url_default = cputemp_url_default;
	}

}
