/*
 * Holds the test server for KPI runs in a shared static field and switches between SERVER_IP1 and
 * SERVER_IP2, either at random or by toggling. tokenBuildWrapper builds a token, first moving to a
 * random server if asked, and on failure toggles to the other server and tries once more.
 * webserviceChooseDb looks up the ISP configuration for the remote IP, logging in again once if
 * the lookup fails. It then stores that configuration, may change the connection type, and fills
 * in the registration request.
 */
package com.jalretro.umeter.scheduler;

import com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection.RegistrationRequest;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.token.TokenBuilder;
import com.jalretro.umeter.utils.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.utils.linkConsultingRequest.LinkIspResponseDTO;

public class TestServerChooser {

	private static final Logger logger = LoggerFactory.getLogger(TokenBuilder.class.getName());

	/**
	 * TestsJob reads this field directly when it creates its runnables, so a reassignment here
	 * decides where the next tests go.
	 */
	public static String assignedTestServer = Constants.SERVER_IP1;
	
	/**
	 * Random mode picks SERVER_IP1 when Math.random() is above 0.5. Toggle mode moves to whichever
	 * server is not the current one.
	 */
	private static String reAssignTestServer(Boolean useRandomMethod) {
		if (useRandomMethod) {
			if (Math.random() >0.5) {
				assignedTestServer = Constants.SERVER_IP1;
			}else {
				assignedTestServer = Constants.SERVER_IP2;
			}
		}else {
			if (assignedTestServer.equals(Constants.SERVER_IP1)) {
				assignedTestServer = Constants.SERVER_IP2;
			}else {
				assignedTestServer = Constants.SERVER_IP1;
			}
		}
		return assignedTestServer;
	}

	public static Token tokenBuildWrapper(Boolean reAssignTestServer, boolean call_ip_info) throws Exception{

		if (reAssignTestServer) {
			reAssignTestServer(true);
		}
		
		try {
			// For the first failure only the server name is logged; if the retry also throws, that
			// exception reaches the caller.
			return new TokenBuilder().build(call_ip_info);
		}catch(Exception e) {
			logger.info("FAILED TO BUILD TOKEN POINTING TO TEST SERVE: "+assignedTestServer);
			//HACK switch to other test server BUT try only 1 other time
			reAssignTestServer(false);
			return new TokenBuilder().build(call_ip_info);
		}
		
	}

	public static void webserviceChooseDb() {
		LinkIspResponseDTO ispResponse = null;
		Settings settings = Settings.getSingleton();

		// A null result from any of the handled service errors leads to one synchronous login with
		// the stored credentials and a second lookup.
		ispResponse = auxGetConnectionConfigByIP(settings);

		if(ispResponse == null){
			AuthenticationUtils.authenticateSync(Settings.getSingleton().getLogin(), Settings.getSingleton().getPassword());
			ispResponse = auxGetConnectionConfigByIP(settings);
		}
		
		settings.setAutoDetectIspResponse(ispResponse);
		// The connection type is adjusted only for ANACOM_DB responses: "mobile" forces
		// DADOS_MOVEIS, and a non-mobile response moves a DADOS_MOVEIS setting to FIXO_WIFI.
		if(ispResponse != null && ispResponse.getSourceDBType() == SourceDBType.ANACOM_DB) {
			if (ispResponse.getConnectionType().equals("mobile") && settings.getConnectionTypeObj() != ConnectionType.DADOS_MOVEIS) {
				settings.setConnectionTypeObj(ConnectionType.DADOS_MOVEIS);
			}else if(ispResponse.getConnectionType().equals("mobile") == false && settings.getConnectionTypeObj() == ConnectionType.DADOS_MOVEIS) {
				//FIXME should we do this? no network changes would be detected.. this check should be in the connection test.
				settings.setConnectionTypeObj(ConnectionType.FIXO_WIFI);
			}
		}

		try{
			// If ispResponse is still null, this throws NullPointerException and the catch records
			// EXTERNAL_DB.
			RegistrationRequest.getSingleton().getRequest().setSourceDBType(ispResponse.getSourceDBType());
		}catch(NullPointerException e){
			//couldn't auto-detect my source so i choose external (should be an error case).
			RegistrationRequest.getSingleton().getRequest().setSourceDBType(SourceDBType.EXTERNAL_DB);
		}

		try{
			// The same null case leaves the connection type from IP as null.
			RegistrationRequest.getSingleton().getRequest().setConnTypeFromIP(ispResponse.getConnectionType());
		}catch(NullPointerException e){
			//couldn't auto-determine my connection type (shouldn't happen)
			RegistrationRequest.getSingleton().getRequest().setConnTypeFromIP(null);
		}
	}

	private static LinkIspResponseDTO auxGetConnectionConfigByIP(Settings settings){
		LinkIspResponseDTO ispResponse = null;
		try {
			 ispResponse = ConnectionManager.getConnectionConfigByIP(Constants.SERVER_ADDR, settings.getCookie(),settings.getRemoteIP());
		} catch (UnauthorizedException | PreconditionFailedException e) {
			logger.error("\n login failed >>> " + e.getMessage() + "\n");
		} catch (OperationException e) {
			logger.error("Error while getting connection config by ip ".concat(e.getMessage()));
		}
		return ispResponse;
	}
	
}
