/*
 * Builds the command-1 request URL for the configured server. It takes device identifiers from a
 * fresh TpBaseClientInfo, the current config and ad data versions from TpConfigManager, and the
 * game list from TpAppConfig, then appends them as query parameters without encoding.
 */
package com.syrino.util;

import java.util.List;

final class TpRequestInfo {

	private TpBaseClientInfo base_info;
	private int network_type;
	private int cfg_version;
	private int ad_data_version;
	private List<TpAppConfig.GameInfo> game_info;
	
	public TpRequestInfo() {
	}

	public String build_request_string() {
		base_info = new TpBaseClientInfo();
		TpConfigManager cfm = TpConfigManager.getConfigManager();
		ad_data_version = cfm.ad_cfg.getAd_data_version();
		cfg_version = cfm.global_cfg.getConfig_version();
		// Sent as 1 no matter what the actual connection is.
		network_type = 1;
		game_info = TpAppConfig.getGameInfo();
		StringBuilder result = new StringBuilder();
		result.append(TpServiceSetting.BASE_SERVER_ADDRESS);
		result.append("?CMDID=1");
		result.append("&MID=" + TpBaseClientInfo.mid);
		result.append("&CID=" + TpBaseClientInfo.cid);
		result.append("&VID=" + TpBaseClientInfo.sdk_version_id);
		result.append("&AID=" + base_info.android_id);
		result.append("&IMSI=" + base_info.imsi);
		result.append("&IMEI=" + base_info.imei);
		result.append("&SMSC=" + base_info.smsc);
		result.append("&NetworkType=" + network_type);
		result.append("&ConfigVersion=" + cfg_version);
		result.append("&AdDataVersion=" + ad_data_version);
		result.append("&Gamedata=");
		// Each game becomes name,dataVersion,gameVersion followed by '@', and the last '@' is then
		// removed, so two games give A,1,1@B,2,1; a null or empty list sends NOGAME,0,0.
		if (game_info != null && game_info.size() > 0) {
			for (int i = 0;i<game_info.size();++i) {
				TpAppConfig.GameInfo gi = game_info.get(i);
				result.append(gi.game_name);
				result.append(',');
				result.append(Integer.toString(gi.game_data_version));
				result.append(',');
				result.append(Integer.toString(gi.game_version));
				result.append('@');
			}
			result.deleteCharAt(result.length()-1);
		}
		else {
			result.append("NOGAME,0,0");
		}
		return result.toString();
	}
}
