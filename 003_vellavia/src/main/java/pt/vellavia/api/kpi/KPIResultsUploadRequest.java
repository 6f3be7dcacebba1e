/*
 * Gathers the results for one connection token before upload. Results are added one at a time, and
 * each agent and operating system detail is set on its own, so any detail left unset stays null.
 */
package pt.vellavia.api.kpi;

import java.util.ArrayList;
import java.util.List;

import pt.vellavia.model.config.AgentType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.kpi.Result;

/**
 * Body of the results upload PUT: the connection token, the results and the agent that ran them.
 */
public class KPIResultsUploadRequest {

	private Token token;
	/**
	 * The list starts empty rather than null, so addResult works at once and getResults never
	 * returns null. getResults hands out this same list, so changes made to it show up in the
	 * request.
	 */
	private List<Result> results = new ArrayList<>();
	private String agentVersion;
	private AgentType agentType;
	private String operatingSystem;
	private String osVersion;
	private String osArchitecture;
	private String ipAddress;

	public KPIResultsUploadRequest(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	public void addResult(Result result) {
		this.results.add(result);
	}

	public List<Result> getResults() {
		return results;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

}
