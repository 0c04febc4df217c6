/*
 * Builds a language-specific lookup for a fixed set of UI strings. The singleton's constructor
 * runs init, which picks a resource prefix from DalleRio.LANG and maps each name in lanStrs to the
 * string resource named by the prefix plus that name. Callers then read values with getString.
 */
package com.weldeza.util;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.HashMap;

/**
 * 获取语言包管理类
 */

public class DalleRioGaeaLanguageManage {
	public static final String LOADING = "loading";
    public static final String	TXT_USERTAGREEMENT = "login_regist_policy_agree_text";
    public static final String	TXT_PRIVATE_POLICY = "login_regist_policy_privatepolicy";
    public static final String TXT_POLICY_AGREE = "login_regist_policy_useragreement";
    public static final String DIALOG_TITLE_1 = "dialog_title_1";
    public static final String DIALOG_MESSAGE_1 = "dialog_message_1";
    public static final String DIALOG_MESSAGE_2 = "dialog_message_2";
    public static final String DIALOG_MESSAGE_3 = "dialog_message_3";
    public static final String DIALOG_BUTTON_OK = "dialog_button_ok";
    public static final String DIALOG_BUTTON_CANCEL = "dialog_button_cancel";

	private HashMap<String,String> sLanguageMap;

    /**
     * Field initializers run before the constructor body, so this list is ready when the
     * constructor calls init; only these names are ever put in the map.
     */
    String[] lanStrs = {LOADING,TXT_POLICY_AGREE,TXT_PRIVATE_POLICY,TXT_USERTAGREEMENT,DIALOG_TITLE_1,DIALOG_MESSAGE_1,DIALOG_MESSAGE_2,DIALOG_MESSAGE_3,DIALOG_BUTTON_OK,DIALOG_BUTTON_CANCEL};

    private DalleRioGaeaLanguageManage(){
		if(sLanguageMap==null){
			init();
		}
	}

	public static final DalleRioGaeaLanguageManage getInstance(){
		return LazyHolder.LANGUAGE_MANAGE;
	}

	private static class LazyHolder{
		private static final DalleRioGaeaLanguageManage LANGUAGE_MANAGE = new DalleRioGaeaLanguageManage();
	}

	/**
	 * Only zh-CN, ko-KR and en are matched, and any other language falls back to en_. Calling init
	 * again rebuilds the map from the current DalleRio.LANG.
	 */
	public void init() {
        if (DalleRio.LANG.equals("zh-CN")) {
        	setsLanguageMap("cn_");
        } else if (DalleRio.LANG.equals("ko-KR")) {
        	setsLanguageMap("ko_");
        } else if (DalleRio.LANG.equals("en")) {
        	setsLanguageMap("en_");
        } else {
        	setsLanguageMap("en_");
        }
    }
	
	private void setsLanguageMap(String lan) {
		sLanguageMap = new HashMap<String,String>();
		for (int i = 0; i < lanStrs.length; i++) {
			// The key is the bare name and the value is read from the prefixed resource: with ko_,
			// dialog_title_1 maps to the text of ko_dialog_title_1. GaeaConfig.getContext() must
			// be usable by the first getInstance call.
			sLanguageMap.put(lanStrs[i], DalleRioStringUtil.resIdtoString(GaeaConfig.getContext(), lan+lanStrs[i]));
		}
	}
	
	public String getString(String name) {
		// Names outside lanStrs return null.
		return sLanguageMap != null ? sLanguageMap.get(name) : null;
	}
}
