/*
 * Mutable base for action commands. The constructor captures the calling thread's request
 * attributes, logging context and current user, and setters fill in the rest before the command is
 * run. Two maps travel with it: process variables meant for the engine, and transit variables that
 * stay within the call. The transit map also holds, under one fixed key, the business objects
 * saved in this call.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * <pre>
 * 描述：流程动作命令的公共部分。
 * 创建时记下当前线程的请求属性和日志上下文，供异步执行时恢复；当前用户默认为本次调用的用户。
 * </pre>
 */
public abstract class BaseActionCmd implements ActionCmd, Serializable {

	private static final long serialVersionUID = 1L;

	/** 运行期变量中本次保存的业务对象 */
	private static final String BO_INST = "bo_inst_";

	private String instId;
	private String curUser;
	private String curUserName;
	private String tenantId;
	/**
	 * Defaults to false until setSuperUser is called.
	 */
	private boolean superUser;
	private String businessKey;
	private String busData;
	private String dataMode;
	private String formOptions;
	private Integer version;
	private String jumpType;
	private String destination;
	private String nodeUsers;
	private String optIp;
	private Map<String, List<BpmIdentity>> bpmIdentities;
	/**
	 * Both maps start empty, so the getters and add methods work before any setter is called.
	 */
	private Map<String, Object> variables = new HashMap<String, Object>();
	private Map<String, Object> transitVars = new HashMap<String, Object>();
	/**
	 * Transient, so it is not written when the command is serialized; after deserialization it is
	 * null and there is nothing to restore.
	 */
	private transient RequestAttributes servletRequestAttributes;
	private Map<String, String> mdc;

	/**
	 * Must be constructed on the thread that serves the request, because it reads that thread's
	 * request attributes, logging context and user. If built on a worker thread, it captures that
	 * thread's values instead, which may be null.
	 */
	protected BaseActionCmd() {
		servletRequestAttributes = RequestContextHolder.getRequestAttributes();
		mdc = LogUtil.getMDC();
		// These are only defaults; setCurUser and setCurUserName replace them.
		curUser = ContextUtil.getCurrentUserId();
		curUserName = ContextUtil.getCurrentUserFullName();
	}

	@Override
	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	@Override
	public String getCurUser() {
		return curUser;
	}

	public void setCurUser(String curUser) {
		this.curUser = curUser;
	}

	@Override
	public String getCurUserName() {
		return curUserName;
	}

	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	@Override
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@Override
	public String getBusData() {
		return busData;
	}

	public void setBusData(String busData) {
		this.busData = busData;
	}

	@Override
	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	@Override
	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@Override
	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	@Override
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public String getNodeUsers() {
		return nodeUsers;
	}

	public void setNodeUsers(String nodeUsers) {
		this.nodeUsers = nodeUsers;
	}

	/** 操作人IP */
	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	@Override
	public Map<String, List<BpmIdentity>> getBpmIdentities() {
		return bpmIdentities;
	}

	public void setBpmIdentities(Map<String, List<BpmIdentity>> bpmIdentities) {
		this.bpmIdentities = bpmIdentities;
	}

	/**
	 * Reads the transit variable stored under the fixed business-object key. It is null until a
	 * caller adds a map under that same key with addTransitVars, and cleanTransitVars removes it
	 * again.
	 */
	@Override
	public Map<String, DataObjectModel> getBoInstDataMap() {
		return getTransitVars(BO_INST);
	}

	@Override
	public Map<String, Object> getVariables() {
		// Returns the live map, so changes made through it alter this command's variables.
		return variables;
	}

	/**
	 * 以传入变量的副本替换流程变量。
	 */
	public void setVariables(Map<String, Object> variables) {
		// A null argument throws NullPointerException here, and later changes to the caller's map
		// do not reach this command.
		this.variables = new HashMap<String, Object>(variables);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getVariable(String key) {
		// Unchecked cast, so a wrong T fails only when the caller assigns the result; for example,
		// reading a String variable as an Integer throws ClassCastException at the call site. A
		// missing key gives null.
		return (T) variables.get(key);
	}

	@Override
	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	public void removeVariable(String key) {
		variables.remove(key);
	}

	public void cleanVariables() {
		// Empties the map in place, so a map obtained earlier from getVariables is emptied too.
		variables.clear();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getTransitVars(String key) {
		// Same unchecked cast as getVariable, applied to the transit map.
		return (T) transitVars.get(key);
	}

	public void addTransitVars(String key, Object value) {
		transitVars.put(key, value);
	}

	public void cleanTransitVars() {
		// Also drops the business-object map that getBoInstDataMap reads.
		transitVars.clear();
	}

	@Override
	public RequestAttributes getServletRequestAttributes() {
		return servletRequestAttributes;
	}

	@Override
	public Map<String, String> getMDC() {
		return mdc;
	}
}
