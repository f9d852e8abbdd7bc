/*
 * The service adapts the engine's RepositoryService and ManagementService to the module's
 * definition interface. deploy returns a deployment id, which the module later maps to the
 * engine's process definition id by query. writeDefXml changes the BPMN of an existing deployment
 * in place through an engine command instead of deploying again. Suspend and activate pass
 * straight through to the engine, and the injected transformer is handed out as it is.
 */
package com.lc.ibps.bpmn.activiti.def;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.annotation.Resource;

import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ByteArrayEntity;
import org.activiti.engine.impl.persistence.entity.ResourceEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.nat.def.DefTransform;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;

/**
 * <pre>
 * 描述：Activiti 的流程定义服务：部署、取部署的流程定义、改写部署的BPMN、挂起与激活。
 * </pre>
 */
@Service
public class ActivitiProDefineService implements NatProDefineService {

	private static final String ENCODING = "UTF-8";
	/** 部署资源名的后缀，Activiti 按此识别BPMN资源 */
	private static final String RESOURCE_SUFFIX = ".bpmn20.xml";

	@Resource
	private RepositoryService repositoryService;
	@Resource
	private ManagementService managementService;
	@Resource
	private DefTransform defTransform;

	@Override
	public String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException {
		// The XML is encoded as UTF-8 bytes for the deployment stream.
		byte[] bytes = bpmnXml.getBytes(ENCODING);
		return repositoryService.createDeployment()
				.category(category)
				.name(name)
				.addInputStream(name + RESOURCE_SUFFIX, new ByteArrayInputStream(bytes))
				.deploy()
				.getId();
	}

	@Override
	public String getProcessDefinitionIdByDeployId(String deployId) {
		// singleResult gives null when the deployment has no definition and throws when it has
		// more than one.
		ProcessDefinition def = processDefinitionByDeployId(deployId);
		return def == null ? null : def.getId();
	}

	@Override
	public void writeDefXml(String deployId, String bpmnXml) {
		// An empty deployment id makes the call a no-op, whereas a deployment without a definition
		// is an error.
		if (StringUtil.isEmpty(deployId)) {
			return;
		}
		ProcessDefinition def = processDefinitionByDeployId(deployId);
		if (def == null) {
			throw new ProcessDefException("部署【" + deployId + "】没有流程定义！");
		}
		byte[] bytes;
		try {
			// The checked encoding exception is wrapped because this method declares none.
			bytes = bpmnXml.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new ProcessDefException(e.getMessage());
		}
		// Running as a command lets the byte update and the cache eviction happen together inside
		// one engine command context.
		managementService.executeCommand(new WriteDefXmlCmd(deployId, def.getResourceName(), def.getId(), bytes));
	}

	@Override
	public DefTransform getDefTransform() {
		return defTransform;
	}

	@Override
	public void suspendProcessDefinitionById(String bpmnDefId, boolean suspendProcessInstances, Date suspensionDate) {
		repositoryService.suspendProcessDefinitionById(bpmnDefId, suspendProcessInstances, suspensionDate);
	}

	@Override
	public void activateProcessDefinitionById(String bpmnDefId, boolean activateProcessInstances, Date activationDate) {
		repositoryService.activateProcessDefinitionById(bpmnDefId, activateProcessInstances, activationDate);
	}

	private ProcessDefinition processDefinitionByDeployId(String deployId) {
		return repositoryService.createProcessDefinitionQuery().deploymentId(deployId).singleResult();
	}

	/**
	 * 改写部署资源（ACT_GE_BYTEARRAY）中的BPMN，并清除引擎对该流程定义的缓存，
	 * 引擎下次使用时按新的BPMN重新解析。
	 */
	private static class WriteDefXmlCmd implements Command<Void> {

		private final String deployId;
		private final String resourceName;
		private final String processDefinitionId;
		private final byte[] bytes;

		WriteDefXmlCmd(String deployId, String resourceName, String processDefinitionId, byte[] bytes) {
			this.deployId = deployId;
			this.resourceName = resourceName;
			this.processDefinitionId = processDefinitionId;
			this.bytes = bytes;
		}

		@Override
		public Void execute(CommandContext commandContext) {
			ResourceEntity resource = commandContext.getResourceEntityManager()
					.findResourceByDeploymentIdAndResourceName(deployId, resourceName);
			if (resource == null) {
				throw new ProcessDefException("部署【" + deployId + "】没有资源【" + resourceName + "】！");
			}
			// 按字节数组实体改写，提交时引擎以版本号更新该行
			ByteArrayEntity byteArray = commandContext.getByteArrayEntityManager().findById(resource.getId());
			byteArray.setBytes(bytes);

			DeploymentManager deploymentManager = commandContext.getProcessEngineConfiguration().getDeploymentManager();
			// All three caches keyed by the definition id are cleared. Any one left in place would
			// keep serving the model parsed from the old BPMN.
			deploymentManager.getProcessDefinitionCache().remove(processDefinitionId);
			deploymentManager.getBpmnModelCache().remove(processDefinitionId);
			deploymentManager.getProcessDefinitionInfoCache().remove(processDefinitionId);
			return null;
		}
	}

}
