/*
 * Holds app-wide state: currency tables built in onCreate, rate lists per bank, counter lists per
 * area, event and version info, and fixed server endpoint URLs. onCreate fills parallel currency
 * arrays and seeds each bank with placeholder rate entries. The update methods then parse server
 * JSON text, replace the stored entries, and set the rateUpdated and branchInfoUpdated flags for
 * callers to check. Getters hand out the stored arrays, lists and maps themselves, so changes made
 * through them alter this shared state.
 */
package torvatia.android.application;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torvatia.android.activity.R;
import torvatia.android.dao.CcyInfo;
import torvatia.android.dao.CounterInfo;
import torvatia.android.dao.EventInfo;
import torvatia.android.dao.VerInfo;
import torvatia.android.util.UtilityHelper;

public class TorvaTiaAppVar extends Application {
	/**
	 * Set to a literal 14 in onCreate rather than taken from the array lengths. It stays correct
	 * only while the four currency tables keep 14 entries.
	 */
	private int noOfCurrency;
	/**
	 * ccyChiName, ccyEngName and ccyIcons are index-aligned: entry i of each describes the same
	 * currency.
	 */
	private String[] ccyChiName;
	private String[] ccyEngName;
	private String[] bankName;
	private int[] ccyIcons;
	private boolean rateUpdated = false;
	private boolean branchInfoUpdated =false;
	private final String serverName="admin.server.example";
	private final String rateInterfaceURL="http://admin.server.example/rateInterface.action";
	private final String branchInterfaceURL="http://admin.server.example/branchInterface.action";
	private final String aboutUsInterfaceURL="http://admin.server.example/aboutUsInterface.action";
	private final String appointmentInterfaceURL="http://admin.server.example/orderBookingInterface.action";
	private final String eventInfoInterfaceURL="http://admin.server.example/eventInterface.action?typeid=T7";
	/**
	 * Ends with an open curVerNo parameter, so the caller appends the current version number.
	 */
	private final String verInfoInterfaceURL="http://admin.server.example/verInfoInterface.action?platform=android&curVerNo=";
	private final String feedbackURL="http://admin.server.example/feedBackInterface.action";
	private String appointmentPhoneNo="";
	private String appointmentWebsite="---";
	private String appointmentContent="---";
	private String[] moreListTitle;
	private List<EventInfo> eventInfos;
	private VerInfo verInfo;

	public VerInfo getVerInfo() {
		return verInfo;
	}

	public void setVerInfo(VerInfo verInfo) {
		this.verInfo = verInfo;
	}
	public String getVerInfoInterfaceURL() {
		return verInfoInterfaceURL;
	}

	public List<EventInfo> getEventInfos() {
		return eventInfos;
	}

	public void setEventInfos(List<EventInfo> eventInfos) {
		this.eventInfos = eventInfos;
	}

	public String getEventInfoInterfaceURL() {
		return eventInfoInterfaceURL;
	}

	public String getAppointmentInterfaceURL() {
		return appointmentInterfaceURL;
	}

	public String getAppointmentPhoneNo() {
		return appointmentPhoneNo;
	}

	public String getFeedbackURL() {
		return feedbackURL;
	}

	public void setAppointmentPhoneNo(String appointmentPhoneNo) {
		this.appointmentPhoneNo = appointmentPhoneNo;
	}

	public String getAppointmentWebsite() {
		return appointmentWebsite;
	}

	public void setAppointmentWebsite(String appointmentWebsite) {
		this.appointmentWebsite = appointmentWebsite;
	}

	public String getAppointmentContent() {
		return appointmentContent;
	}

	public void setAppointmentContent(String appointmentContent) {
		this.appointmentContent = appointmentContent;
	}

	public String getAboutUsInterfaceURL() {
		return aboutUsInterfaceURL;
	}

	public String[] getMoreListTitle() {
		return moreListTitle;
	}

	public void setMoreListTitle(String[] moreListTitle) {
		this.moreListTitle = moreListTitle;
	}
	/**
	 * Keyed by the AreaName value from the server. The map starts empty until
	 * updateCounterInfoByJson adds areas.
	 */
	private Map<String,List<CounterInfo>> areaCounterInfos;
	public Map<String, List<CounterInfo>> getAreaCounterInfos() {
		return areaCounterInfos;
	}

	public void setAreaCounterInfos(Map<String, List<CounterInfo>> areaCounterInfos) {
		this.areaCounterInfos = areaCounterInfos;
	}

	public boolean isBranchInfoUpdated() {
		return branchInfoUpdated;
	}

	public void setBranchInfoUpdated(boolean branchInfoUpdated) {
		this.branchInfoUpdated = branchInfoUpdated;
	}

	public String getBranchInterfaceURL() {
		return branchInterfaceURL;
	}

	public String getRateInterfaceURL() {
		return rateInterfaceURL;
	}

	/**
	 * Keyed by bank name. onCreate seeds the keys from bankName, and later updates use the name
	 * sent by the server.
	 */
	private Map<String, List<CcyInfo>> bankCcyInfos;

	public Map<String, List<CcyInfo>> getBankCcyInfos() {
		return bankCcyInfos;
	}

	public void setBankCcyInfos(Map<String, List<CcyInfo>> bankCcyInfos) {
		this.bankCcyInfos = bankCcyInfos;
	}

	public String[] getBankName() {
		return bankName;
	}

	public void setBankName(String[] bankName) {
		this.bankName = bankName;
	}

	public int getNoOfCurrency() {
		return noOfCurrency;
	}

	public void setNoOfCurrency(int noOfCurrency) {
		this.noOfCurrency = noOfCurrency;
	}

	public String[] getCcyChiName() {
		return ccyChiName;
	}

	public void setCcyChiName(String[] ccyChiName) {
		this.ccyChiName = ccyChiName;
	}

	public String[] getCcyEngName() {
		return ccyEngName;
	}

	public void setCcyEngName(String[] ccyEngName) {
		this.ccyEngName = ccyEngName;
	}

	public int[] getCcyIcons() {
		return ccyIcons;
	}

	public void setCcyIcons(int[] ccyIcons) {
		this.ccyIcons = ccyIcons;
	}

	public boolean isRateUpdated() {
		return rateUpdated;
	}

	public void setRateUpdated(boolean rateUpdated) {
		this.rateUpdated = rateUpdated;
	}

	@Override
	public void onCreate() {
		noOfCurrency=14;
		ccyChiName=new String[] { "澳  元", "澳门元", "丹麦克朗", "港  币", "加  币",
			"美  元", "挪威克朗", "欧  元", "日  元", "瑞典克朗", "瑞士法郎", "新加坡元",
			"英  镑", "人民币" };
		ccyEngName=new String[] { "AUD", "MOP", "DKK", "HKD", "CAD", "USD",
			"NOK", "EUR", "JPY", "SEK", "CHF", "SGD", "GBP","CNY" };
		// Icon order must match ccyEngName, because adapters look up the name and the flag by the
		// same index.
		ccyIcons=new int[] { R.drawable.aud, R.drawable.mop,
				R.drawable.dkk, R.drawable.hkd, R.drawable.cad, R.drawable.usd,
				R.drawable.nok, R.drawable.eur, R.drawable.jpy, R.drawable.sek,
				R.drawable.chf, R.drawable.sgd, R.drawable.gbp,R.drawable.cny };
		bankName=new String[]{"通汇货币","中国银行","工商银行"};

		bankCcyInfos=new HashMap<String, List<CcyInfo>>();
		// Every bank starts with all 14 currencies. Only CNY has rates (100 for buy and sell), and
		// the rest stay at CcyInfo defaults until server data arrives.
		for(int j=0;j<bankName.length;j++){
			List<CcyInfo> ccyInfos=new ArrayList<CcyInfo>();
			for(int i=0;i<ccyEngName.length;i++){
				CcyInfo ccyInfo=new CcyInfo();
				ccyInfo.setChiName(ccyChiName[i]);
				ccyInfo.setEngName(ccyEngName[i]);
				if(ccyEngName[i].equalsIgnoreCase("CNY")){
					ccyInfo.setBuy(100F);
					ccyInfo.setSell(100F);
				}
				ccyInfos.add(ccyInfo);
			}
			bankCcyInfos.put(bankName[j], ccyInfos);
		}
		
		areaCounterInfos=new HashMap<String,List<CounterInfo>>();

		eventInfos=new ArrayList<EventInfo>();
		moreListTitle = new String[] { "活动信息", "关于我们", "检查新版", "意见反馈" };
		// The base onCreate runs only after all fields are filled.
		super.onCreate();
	}
	/**
	 * Does a case-insensitive linear search of the English codes and returns the Chinese name at
	 * the matching index, or an empty string if none matches. For example, "usd" matches index 5
	 * and returns ccyChiName[5].
	 */
	public String findCcyChiNameByEngName(String inEngName){
		int index=-1;
		for(int i=0;i<ccyEngName.length;i++){
			if(ccyEngName[i].equalsIgnoreCase(inEngName)){
				index=i;
				break;
			}
		}
		return index!=-1?ccyChiName[index]:"";
	}
	/**
	 * Expects top-level objects bank1 to bank3, each holding a name and a rateList of
	 * code/buy/sell entries. Null or empty input changes nothing. A missing key throws
	 * JSONException, which is caught: banks already processed keep their new lists, and
	 * rateUpdated stays unchanged. A buy or sell value that is not a number throws
	 * NumberFormatException, which is not caught here.
	 */
	public void updateBankCcyRateByJson(StringBuilder json_input){
		if(json_input!=null){
			int length=json_input.length();
			try {
				if(length>0){
					for(int j=1;j<=3;j++){
						String json_bankTag="bank"+j;
						List<CcyInfo> ccyInfos=new ArrayList<CcyInfo>();
						// The whole input is parsed again for each of the three banks.
						JSONObject jsonObject_bank=new JSONObject(json_input.toString()).getJSONObject(json_bankTag);
						String json_bankName=jsonObject_bank.getString("name");
						JSONArray jsonArray =jsonObject_bank.getJSONArray("rateList");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							CcyInfo ccyInfo=new CcyInfo();
							ccyInfo.setChiName(findCcyChiNameByEngName(jsonObject2.getString("code")));
							ccyInfo.setEngName(jsonObject2.getString("code"));
							ccyInfo.setBuy(Float.parseFloat(jsonObject2.getString("buy")));
							ccyInfo.setSell(Float.parseFloat(jsonObject2.getString("sell")));
							ccyInfos.add(ccyInfo);
						}
						// CNY is always appended last with rates of 100, because the server list
						// may not include it.
						CcyInfo ccyInfo=new CcyInfo();
						ccyInfo.setChiName(findCcyChiNameByEngName("CNY"));
						ccyInfo.setEngName("CNY");
						ccyInfo.setBuy(100F);
						ccyInfo.setSell(100F);
						ccyInfos.add(ccyInfo);
						// The entry is stored under the server's name. If that name differs from a
						// seeded bankName, a new key is added and the seeded placeholder list
						// remains.
						bankCcyInfos.remove(json_bankName);
						bankCcyInfos.put(json_bankName, ccyInfos);
					}
					rateUpdated = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public void updateCounterInfoByJson(StringBuilder json_input){
		try {
			JSONObject jsonObject_areaList = new JSONObject(json_input.toString());
			JSONArray jsonArray_areaList=jsonObject_areaList.getJSONArray("AreaList");
			for(int i=0;i<jsonArray_areaList.length();i++){
				JSONObject jsonObject_branch=(JSONObject) jsonArray_areaList.opt(i);
				String areaName=jsonObject_branch.getString("AreaName");
				JSONArray jsonArray_counterList=jsonObject_branch.getJSONArray("CounterList");
				List<CounterInfo> counterInfos=new ArrayList<CounterInfo>();
				for(int j=0;j<jsonArray_counterList.length();j++){
					JSONObject jsonObject_counter=(JSONObject) jsonArray_counterList.opt(j);
					CounterInfo counterInfo=new CounterInfo();
					counterInfo.setBranchArea(areaName);
					counterInfo.setCounterName(jsonObject_counter.getString("counterName"));
					counterInfo.setCounterAddress(jsonObject_counter.getString("counterAddress"));
					counterInfo.setCounterPhoneNo(jsonObject_counter.getString("counterPhoneNo"));
					counterInfo.setCounterCoordinate(jsonObject_counter.getString("counterCoordinate"));
					counterInfo.setCounterCoorIcon(jsonObject_counter.getString("counterCoorIcon"));
					counterInfo.setCounterCoorImg(jsonObject_counter.getString("counterCoorImg"));
					counterInfo.setCounterNotice(jsonObject_counter.getString("counterNotice"));
					counterInfos.add(counterInfo);
				}
				areaCounterInfos.remove(areaName);
				areaCounterInfos.put(areaName, counterInfos);
			}
			// The flag is set whenever the map holds any area, including areas kept from earlier
			// calls.
			if(areaCounterInfos.size()>0){
				branchInfoUpdated=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the whole event list from resultList. Each event calls
	 * UtilityHelper.getBitmapFromUrl with its eventIcon string, so work grows with the number of
	 * events.
	 */
	public void updateEventInfoByJson(String json_input) {
		try {
			JSONObject jsonObject_eventList = new JSONObject(json_input);
			JSONArray jsonArray_eventList=jsonObject_eventList.getJSONArray("resultList");
			// The list is cleared only after resultList is found, so input without that key keeps
			// the old events. A bad entry later leaves a partial list.
			eventInfos.clear();
			for(int i=0;i<jsonArray_eventList.length();i++){
				JSONObject jsonObject_event=(JSONObject) jsonArray_eventList.opt(i);
				EventInfo eventInfo=new EventInfo(
						jsonObject_event.getString("eventContent"),
						jsonObject_event.getString("eventIcon"),
						jsonObject_event.getString("eventImg"),
						jsonObject_event.getString("eventSubTile"),
						jsonObject_event.getString("eventTitle"),
						UtilityHelper.getBitmapFromUrl(jsonObject_event.getString("eventIcon")));
				eventInfos.add(eventInfo);
			}
			if(areaCounterInfos.size()>0){
				branchInfoUpdated=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Missing version fields become empty strings through optString. If the version object itself
	 * is absent, JSONException is thrown before verInfo is replaced, so the previous value stays.
	 */
	public void updateVerInfoByJson(String json_input){
		try {
			JSONObject jsonObject_version = new JSONObject(json_input);
			JSONObject jsonObject_verinfo=jsonObject_version.getJSONObject("version");
			verInfo=new VerInfo();
			verInfo.setVerDesc(jsonObject_verinfo.optString("verDesc"));
			verInfo.setVerName(jsonObject_verinfo.optString("verName"));
			verInfo.setVerFileName(jsonObject_verinfo.optString("verFileName"));
			verInfo.setVerNo(jsonObject_verinfo.optString("verNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
