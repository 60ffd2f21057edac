/*
 * Defines string keys as public static final fields, grouped under the section comments, with no
 * methods or state. Within a group, the key whose value ends in "Page" names the page, and keys
 * containing "Event" add an action word after that word. Each value is "UM" followed by the rest
 * of the field name as capitalized words without underscores, so UM_TEST_EVENT_VIEW holds
 * "UMTestEventView". The values are compile-time constants, so Java inlines them into reading
 * classes, which must be recompiled when a value changes.
 */
package com.obvatia.app;

public final class UMeng {

	// *********************** 测试 **********************

	public static final String UM_TEST_PAGE = "UMTestPage";
	/**
	 * These event keys share the "UMTestEvent" stem and differ only in the trailing action word:
	 * View, Camera, Photo or Upload.
	 */
	public static final String UM_TEST_EVENT_VIEW = "UMTestEventView";
	public static final String UM_TEST_EVENT_CAMERA = "UMTestEventCamera";
	public static final String UM_TEST_EVENT_PHOTO = "UMTestEventPhoto";
	public static final String UM_TEST_EVENT_UPLOAD = "UMTestEventUpload";

	/**
	 * Picture keys insert "Picture" after "UMTest", so "UMTestPicturePage" cannot collide with
	 * "UMTestPage".
	 */
	public static final String UM_TEST_PICTURE_PAGE = "UMTestPicturePage";
	public static final String UM_TEST_PICTURE_EVENT_DELETE = "UMTestPictureEventDelete";
	public static final String UM_TEST_PICTURE_EVENT_MODIFY = "UMTestPictureEventModify";

	/**
	 * Multiword actions are joined in capitals, so ADD_MEDICATE becomes "AddMedicate" in
	 * "UMTestChartEventAddMedicate".
	 */
	public static final String UM_TEST_CHART_PAGE = "UMTestChartPage";
	public static final String UM_TEST_CHART_EVENT_SEARCH = "UMTestChartEventSearch";
	public static final String UM_TEST_CHART_EVENT_ADD_MEDICATE = "UMTestChartEventAddMedicate";

	/**
	 * The largest group in the test section: one page key and seven event keys, each starting
	 * "UMTestDetail".
	 */
	public static final String UM_TEST_DETAIL_PAGE = "UMTestDetailPage";
	public static final String UM_TEST_DETAIL_EVENT_VIEW_PIC = "UMTestDetailEventViewPic";
	public static final String UM_TEST_DETAIL_EVENT_VIEW_CHART = "UMTestDetailEventViewChart";
	public static final String UM_TEST_DETAIL_EVENT_ADD_QUOTA = "UMTestDetailEventAddQuota";
	public static final String UM_TEST_DETAIL_EVENT_VIEW_QUOTA = "UMTestDetailEventViewQuota";
	public static final String UM_TEST_DETAIL_EVENT_MODIFY_QUOTA = "UMTestDetailEventModifyQuota";
	public static final String UM_TEST_DETAIL_EVENT_PAY = "UMTestDetailEventPay";
	public static final String UM_TEST_DETAIL_EVENT_SETTING = "UMTestDetailEventSetting";

	public static final String UM_TEST_PAYMENT_PAGE = "UMTestPaymentPage";
	/**
	 * UM_TEST_DETAIL_EVENT_PAY and this key both end in "Pay", but their stems "UMTestDetail" and
	 * "UMTestPayment" keep the values distinct.
	 */
	public static final String UM_TEST_PAYMENT_EVENT_PAY = "UMTestPaymentEventPay";

	/**
	 * Only a page key exists here; no event key uses the "UMTestPaymentOk" stem.
	 */
	public static final String UM_TEST_PAYMENT_OK_PAGE = "UMTestPaymentOkPage";

	// *********************** 用药 **********************

	public static final String UM_MEDICATE_PAGE = "UMMedicatePage";
	/**
	 * Medication keys use "Medicate" as their stem word, as in "UMMedicateEventAdd".
	 */
	public static final String UM_MEDICATE_EVENT_MODIFY = "UMMedicateEventModify";
	public static final String UM_MEDICATE_EVENT_ADD = "UMMedicateEventAdd";

	/**
	 * These detail events repeat the diagnosis detail actions Delete, Select, AddTips and Save;
	 * the "UMMedicateDetail" and "UMDiagnoseDetail" stems keep them apart.
	 */
	public static final String UM_MEDICATE_DETAIL_PAGE = "UMMedicateDetailPage";
	public static final String UM_MEDICATE_DETAIL_EVENT_DELETE = "UMMedicateDetailEventDelete";
	public static final String UM_MEDICATE_DETAIL_EVENT_SELECT = "UMMedicateDetailEventSelect";
	public static final String UM_MEDICATE_DETAIL_EVENT_ADD_TIPS = "UMMedicateDetailEventAddTips";
	public static final String UM_MEDICATE_DETAIL_EVENT_SAVE = "UMMedicateDetailEventSave";

	// **********************病情**********************

	public static final String UM_DISEASE_PAGE = "UMDiseasePage";
	/**
	 * The disease page group carries Modify, Delete and Add events.
	 */
	public static final String UM_DISEASE_EVENT_MODIFY = "UMDiseaseEventModify";
	public static final String UM_DISEASE_EVENT_DELETE = "UMDiseaseEventDelete";
	public static final String UM_DISEASE_EVENT_ADD = "UMDiseaseEventAdd";

	public static final String UM_DISEASE_DETAIL_PAGE = "UMDiseaseDetailPage";
	public static final String UM_DISEASE_DETAIL_EVENT_SELECT = "UMDiseaseDetailEventSelect";
	public static final String UM_DISEASE_DETAIL_EVENT_SAVE = "UMDiseaseDetailEventSave";
	/**
	 * UM_DISEASE_EVENT_DELETE and this key both end in "Delete"; only the word "Detail" separates
	 * the two values.
	 */
	public static final String UM_DISEASE_DETAIL_EVENT_DELETE = "UMDiseaseDetailEventDelete";

	/**
	 * The select group's single event writes OK as "Ok", giving "UMDiseaseSelectEventOk".
	 */
	public static final String UM_DISEASE_SELECT_PAGE = "UMDiseaseSelectPage";
	public static final String UM_DISEASE_SELECT_EVENT_OK = "UMDiseaseSelectEventOk";

	// *********************** 诊断 **********************

	public static final String UM_DIAGNOSE_PAGE = "UMDiagnosePage";
	/**
	 * The diagnosis page group has Modify and Add but no Delete, unlike the disease page group.
	 */
	public static final String UM_DIAGNOSE_EVENT_MODIFY = "UMDiagnoseEventModify";
	public static final String UM_DIAGNOSE_EVENT_ADD = "UMDiagnoseEventAdd";

	/**
	 * The link group has Link, Ok and Cancel events; the Link event repeats the word, giving
	 * "UMDiagnoseLinkEventLink".
	 */
	public static final String UM_DIAGNOSE_LINK_PAGE = "UMDiagnoseLinkPage";
	public static final String UM_DIAGNOSE_LINK_EVENT_LINK = "UMDiagnoseLinkEventLink";
	public static final String UM_DIAGNOSE_LINK_EVENT_OK = "UMDiagnoseLinkEventOk";
	public static final String UM_DIAGNOSE_LINK_EVENT_CANCEL = "UMDiagnoseLinkEventCancel";

	public static final String UM_DIAGNOSE_DETAIL_PAGE = "UMDiagnoseDetailPage";
	/**
	 * "UMDiagnoseDetailEventLink" differs from "UMDiagnoseLinkEventLink" only in the words between
	 * "UMDiagnose" and "Event".
	 */
	public static final String UM_DIAGNOSE_DETAIL_EVENT_LINK = "UMDiagnoseDetailEventLink";
	public static final String UM_DIAGNOSE_DETAIL_EVENT_DELETE = "UMDiagnoseDetailEventDelete";
	public static final String UM_DIAGNOSE_DETAIL_EVENT_SELECT = "UMDiagnoseDetailEventSelect";
	public static final String UM_DIAGNOSE_DETAIL_EVENT_ADD_TIPS = "UMDiagnoseDetailEventAddTips";
	public static final String UM_DIAGNOSE_DETAIL_EVENT_SAVE = "UMDiagnoseDetailEventSave";

	// *********************** 历史 **********************

	public static final String UM_HISTORY_PAGE = "UMHistoryPage";
	/**
	 * History event words repeat other groups' stems: Test, Medicate, Disease, Liverish, Diagnose
	 * and Timeline.
	 */
	public static final String UM_HISTORY_EVENT_TEST = "UMHistoryEventTest";
	public static final String UM_HISTORY_EVENT_MEDICATE = "UMHistoryEventMedicate";
	public static final String UM_HISTORY_EVENT_DISEASE = "UMHistoryEventDisease";
	public static final String UM_HISTORY_EVENT_LIVERISH = "UMHistoryEventLiverish";
	public static final String UM_HISTORY_EVENT_DIAGNOSE = "UMHistoryEventDiagnose";
	public static final String UM_HISTORY_EVENT_TIMELINE = "UMHistoryEventTimeline";
	/**
	 * Request is the one history event word that is not the stem of any page key in this class.
	 */
	public static final String UM_HISTORY_EVENT_REQUEST = "UMHistoryEventRequest";

	// *********************** 肝安掌上 **********************

	// 病历
	public static final String UM_LIVERISH_PAGE = "UMLiverishPage";
	/**
	 * Keys under this heading use the "Liverish" stem, with Select and Save events.
	 */
	public static final String UM_LIVERISH_EVENT_SELECT = "UMLiverishEventSelect";
	public static final String UM_LIVERISH_EVENT_SAVE = "UMLiverishEventSave";

	// 肝病百科
	public static final String UM_KB_PAGE = "UMKbPage";
	/**
	 * Keys under this heading write the KB part of the field name as "Kb", so this value is
	 * "UMKbEventView", not "UMKBEventView".
	 */
	public static final String UM_KB_EVENT_VIEW = "UMKbEventView";
	public static final String UM_KB_EVENT_SEARCH = "UMKbEventSearch";

	public static final String UM_KB_DETAIL_PAGE = "UMKbDetailPage";
	/**
	 * Share is the only event of the Kb detail group.
	 */
	public static final String UM_KB_DETAIL_EVENT_SHARE = "UMKbDetailEventShare";

	public static final String UM_KB_LIST_PAGE = "UMKbListPage";
	/**
	 * UM_KB_EVENT_VIEW and this key differ only by the word "List".
	 */
	public static final String UM_KB_LIST_EVENT_VIEW = "UMKbListEventView";

	public static final String UM_KB_SEARCH_PAGE = "UMKbSearchPage";
	/**
	 * "UMKbSearchEventSearch" repeats "Search" and differs from UM_KB_EVENT_SEARCH's
	 * "UMKbEventSearch" by its "Search" stem word.
	 */
	public static final String UM_KB_SEARCH_EVENT_KEY = "UMKbSearchEventKey";
	public static final String UM_KB_SEARCH_EVENT_SEARCH = "UMKbSearchEventSearch";

	// 医院检索
	public static final String UM_HOSPITAL_PAGE = "UMHospitalPage";
	/**
	 * The hospital page carries four events: Phone, View, Location and Search.
	 */
	public static final String UM_HOSPITAL_EVENT_PHONE = "UMHospitalEventPhone";
	public static final String UM_HOSPITAL_EVENT_VIEW = "UMHospitalEventView";
	public static final String UM_HOSPITAL_EVENT_LOCATION = "UMHospitalEventLocation";
	public static final String UM_HOSPITAL_EVENT_SEARCH = "UMHospitalEventSearch";

	public static final String UM_HOSPITAL_LIST_PAGE = "UMHospitalListPage";
	/**
	 * The list and detail groups each have a single View event.
	 */
	public static final String UM_HOSPITAL_LIST_EVENT_VIEW = "UMHospitalListEventView";

	public static final String UM_HOSPITAL_DETAIL_PAGE = "UMHospitalDetailPage";
	public static final String UM_HOSPITAL_DETAIL_EVENT_VIEW = "UMHospitalDetailEventView";

	/**
	 * No event key uses the "UMHospitalDoctor" stem.
	 */
	public static final String UM_HOSPITAL_DOCTOR_PAGE = "UMHospitalDoctorPage";

	// 肝脏评估
	public static final String UM_TIMELINE_PAGE = "UMTimelinePage";
	/**
	 * Timeline event words match the history group's except that Search takes the place of
	 * Timeline and Request.
	 */
	public static final String UM_TIMELINE_EVENT_TEST = "UMTimelineEventTest";
	public static final String UM_TIMELINE_EVENT_DISEASE = "UMTimelineEventDisease";
	public static final String UM_TIMELINE_EVENT_DIAGNOSE = "UMTimelineEventDiagnose";
	public static final String UM_TIMELINE_EVENT_MEDICATE = "UMTimelineEventMedicate";
	public static final String UM_TIMELINE_EVENT_LIVERISH = "UMTimelineEventLiverish";
	public static final String UM_TIMELINE_EVENT_SEARCH = "UMTimelineEventSearch";

	// *********************** 登录注册忘记 **********************

	public static final String UM_LOGIN_PAGE = "UMLoginPage";
	/**
	 * The Register and Forget event words match the stems of the next two page keys,
	 * "UMRegisterPage" and "UMForgetPage".
	 */
	public static final String UM_LOGIN_EVENT_LOGIN = "UMLoginEventLogin";
	public static final String UM_LOGIN_EVENT_REGISTER = "UMLoginEventRegister";
	public static final String UM_LOGIN_EVENT_FORGET = "UMLoginEventForget";

	public static final String UM_REGISTER_PAGE = "UMRegisterPage";
	/**
	 * SMS stays uppercase in the value, "UMRegisterEventSMS", unlike KB, which becomes "Kb".
	 */
	public static final String UM_REGISTER_EVENT_SMS = "UMRegisterEventSMS";
	public static final String UM_REGISTER_EVENT_REGISTER = "UMRegisterEventRegister";
	public static final String UM_REGISTER_EVENT_LICENSE = "UMRegisterEventLicense";

	public static final String UM_FORGET_PAGE = "UMForgetPage";
	/**
	 * The forget group writes SMS the same uppercase way and adds a Reset event.
	 */
	public static final String UM_FORGET_EVENT_SMS = "UMForgetEventSMS";
	public static final String UM_FORGET_EVENT_RESET = "UMForgetEventReset";

	// *********************** 首页--肝脏评估 **********************

	public static final String UM_MAIN_PAGE = "UMMainPage";

	// *********************** 我的 **********************

	// 首页
	public static final String UM_MINE_PAGE = "UMMinePage";
	/**
	 * Tips, Profile, Doctor and Setting match the stems of later page keys such as
	 * "UMMineTipsPage"; no page key uses Introduce.
	 */
	public static final String UM_MINE_EVENT_TIPS = "UMMineEventTips";
	public static final String UM_MINE_EVENT_PROFILE = "UMMineEventProfile";
	public static final String UM_MINE_EVENT_DOCTOR = "UMMineEventDoctor";
	public static final String UM_MINE_EVENT_SETTING = "UMMineEventSetting";
	public static final String UM_MINE_EVENT_INTRODUCE = "UMMineEventIntroduce";

	// 我的医生
	public static final String UM_MINE_DOCTOR_PAGE = "UMMineDoctorPage";
	/**
	 * The doctor group carries View, Add and Delete events.
	 */
	public static final String UM_MINE_DOCTOR_EVENT_VIEW = "UMMineDoctorEventView";
	public static final String UM_MINE_DOCTOR_EVENT_ADD = "UMMineDoctorEventAdd";
	public static final String UM_MINE_DOCTOR_EVENT_DELETE = "UMMineDoctorEventDelete";

	// 我的医生-添加
	public static final String UM_MINE_DOCTOR_SEARCH_PAGE = "UMMineDoctorSearchPage";
	/**
	 * "UMMineDoctorSearchEventAdd" differs from "UMMineDoctorEventAdd" by the word "Search".
	 */
	public static final String UM_MINE_DOCTOR_SEARCH_EVENT_CHANGE = "UMMineDoctorSearchEventChange";
	public static final String UM_MINE_DOCTOR_SEARCH_EVENT_SEARCH = "UMMineDoctorSearchEventSearch";
	public static final String UM_MINE_DOCTOR_SEARCH_EVENT_ADD = "UMMineDoctorSearchEventAdd";

	// 我的医生-添加-添加
	public static final String UM_MINE_DOCTOR_ADD_PAGE = "UMMineDoctorAddPage";
	/**
	 * "UMMineDoctorAddPage" and "UMMineDoctorEventAdd" use the same words in a different order, so
	 * their values differ.
	 */
	public static final String UM_MINE_DOCTOR_ADD_EVENT_SAVE = "UMMineDoctorAddEventSave";

	// 个人
	public static final String UM_MINE_PROFILE_PAGE = "UMMineProfilePage";
	/**
	 * Seven profile events; Photo, Camera and Upload reuse the action words of the test event
	 * keys.
	 */
	public static final String UM_MINE_PROFILE_EVENT_PHONE = "UMMineProfileEventPhone";
	public static final String UM_MINE_PROFILE_EVENT_PHOTO = "UMMineProfileEventPhoto";
	public static final String UM_MINE_PROFILE_EVENT_CAMERA = "UMMineProfileEventCamera";
	public static final String UM_MINE_PROFILE_EVENT_UPLOAD = "UMMineProfileEventUpload";
	public static final String UM_MINE_PROFILE_EVENT_PASSWORD = "UMMineProfileEventPassword";
	public static final String UM_MINE_PROFILE_EVENT_LOGOUT = "UMMineProfileEventLogout";
	public static final String UM_MINE_PROFILE_EVENT_SAVE = "UMMineProfileEventSave";

	// 关于
	public static final String UM_MINE_ABOUT_PAGE = "UMMineAboutPage";
	public static final String UM_MINE_ABOUT_EVENT_FEEDBACK = "UMMineAboutEventFeedback";
	/**
	 * EVA stays uppercase, giving "UMMineAboutEventEVA".
	 */
	public static final String UM_MINE_ABOUT_EVENT_EVA = "UMMineAboutEventEVA";
	public static final String UM_MINE_ABOUT_EVENT_LICENSE = "UMMineAboutEventLicense";

	// 反馈
	public static final String UM_MINE_FEEDBACK_PAGE = "UMMineFeedbackPage";
	/**
	 * The feedback group has only a Save event; the about group's Feedback event word matches this
	 * page key's "UMMineFeedback" stem.
	 */
	public static final String UM_MINE_FEEDBACK_EVENT_SAVE = "UMMineFeedbackEventSave";

	// 设置
	public static final String UM_MINE_SETTING_PAGE = "UMMineSettingPage";
	public static final String UM_MINE_SETTING_EVENT_ABOUT = "UMMineSettingEventAbout";
	/**
	 * The About and Quota event words match the stems of "UMMineAboutPage" and "UMMineQuotaPage".
	 */
	public static final String UM_MINE_SETTING_EVENT_QUOTA = "UMMineSettingEventQuota";

	// 指标检测
	public static final String UM_MINE_QUOTA_PAGE = "UMMineQuotaPage";
	/**
	 * The quota group has only a Save event.
	 */
	public static final String UM_MINE_QUOTA_EVENT_SAVE = "UMMineQuotaEventSave";

	// 贴心小提示
	public static final String UM_MINE_TIPS_PAGE = "UMMineTipsPage";
	public static final String UM_MINE_TIPS_EVENT_ADD = "UMMineTipsEventAdd";
	/**
	 * The tips group carries Add and Modify events.
	 */
	public static final String UM_MINE_TIPS_EVENT_MODIFY = "UMMineTipsEventModify";

	// 贴心小提示--详情
	public static final String UM_MINE_TIPS_DETAIL_PAGE = "UMMineTipsDetailPage";
	/**
	 * "UMMineTipsDetailEventSave" adds "Detail" to the tips stem, so it cannot collide with the
	 * tips group's events.
	 */
	public static final String UM_MINE_TIPS_DETAIL_EVENT_SAVE = "UMMineTipsDetailEventSave";

}
