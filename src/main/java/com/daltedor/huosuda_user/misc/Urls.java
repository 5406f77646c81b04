/*
 * Holds the network addresses the app uses, each built when the class loads by joining a scheme,
 * the host and a service path. Most endpoints append a path to SERVER, the customer-service base.
 * The rest point at the same host: under /cms or /driver, at a wss socket address, or at page
 * routes after a "#/" fragment on port 450. Every value is a constant expression, so the compiler
 * inlines the strings into callers such as UserAction.
 */
package com.daltedor.huosuda_user.misc;

public class Urls {
    public static final String HTTP = "https://";
    //端口
    public static final int PORT = 7001;
    /**
     * HOST is a bare host name with no scheme or port. That lets it be reused with https, with wss
     * and with the ":450" page origin.
     */
    public static final String HOST = "www.freight-service.example";
    public static final String SERVER = HTTP+HOST+"/customer";

    //用户登录
    public static final String LOGIN = SERVER+"/security/custmercustlogin";
    /**
     * Uses the same host with the wss scheme, a WebSocket over TLS, at /roadtrace/trace, which
     * lies outside the /customer prefix.
     */
    public static final String WEBSCOKET = "wss://"+HOST+"/roadtrace/trace";
    //用户登出
    public static final String LOGINOUT = SERVER+"/security/custmercustlogout";
    //用户缴纳保证金
    public static final String PAYDEPOSIT = SERVER+"/paymentcenter/custmerpay_ment ";
    //货主用户查询仓库列表
    public static final String DEPOTADDRESS =SERVER+"/depotmanage/custmerdispointlist";
    //发运任务接口
    public static final String ADDRUN =SERVER+"/trunkcenter/custmeraddtask";
    //查询取消合作原因
    public static final String QUERYCANCERANSON = SERVER+"/";
    //货主中心修改登陆密码
    public static final String MODIFYPASSWORD = SERVER+"/security/custmermodifycode";
    //平台服务条款
    public static final String PLATFROMTERMS = "https://"+HOST+":450/#/customerServiceProtocol";
    //获取短信验证码接口,验证码校验
    public static final String MESSAGEGET  = SERVER+"/security/custmergetcode";
    /**
     * The check endpoint paired with MESSAGEGET, sharing its comment above. Both sit under
     * /security alongside the login, logout and password endpoints.
     */
    public static final String MESSAGEGHECK  = SERVER+"/security/custmercheckcode";
    //获取平台发布的消息
    public static final String MESSAGE_CENTER = SERVER + "/messagercenter/custmergetpushmess";
    //根据消息id获取消息详情
    public static final String MESSAGE_INFO = SERVER +"/messagercenter/custmermessagelistdetail";
    //安全，忘记密码
    public static final String FORGETPASSWORD = SERVER+"/security/custmerforgetcord";
    //货源发布取消车源申请
    public static final String  CANCELTRANSPORT =SERVER+"/trunkcenter/custmercelcar";

    public static final String MYORDER= SERVER+"/trunkcenter/custmertransporttrackget";
    //客户仓库列表查询
    public static final String DEPOTINFO = SERVER + "/depotmanage/custmerdepotget";
    //客户维护仓库列表
    public static final String DEPOTNAMELIKE = SERVER + "/depotmanage/custmerdepotname";
//    货源明细
    public static final String TRANSPORTINFO=SERVER+"/trunkcenter/custmerget";
//    公司信息
    public static final String COMPANYINFO =SERVER +"/customermanage/customer/query";
//    货源列表查询/customer/trunkcenter/custmerquerylist
    public static final String TRANSPORTLIST =SERVER +"/trunkcenter/custmerquerylist";
//    司机详情
    public static final String DRIVERDETAIL= SERVER+"/drivermanage/custmertransportdriverget";

    //意见反馈/customer/servicecenter/feedback
    public static final String FEEDBACK = SERVER+"/servicecenter/feedback";
    //意见反馈列表查询/customer/servicecenter/feedbackList
    public static final String FEEDBACKLIST = SERVER+"/servicecenter/feedbackList";
    //最新版本查询 /customer/messagercenter/getCustomerApkVersion
    public static final String GETVERSION = SERVER+"/messagercenter/getCustomerApkVersion";
    //我的对账详情   /customer/account/custmerrecord
    public static final String BillDetail = SERVER+"/account/custmerrecord";
    //我的对账列表查询  /customer/account/custmerpaymentbill
    public static final String MYBILL = SERVER+"/account/custmerpaymentbill";
    //我的对账详情  /customer/account/custmerpaymentrecord
    public static final String ORDERDETAIL = SERVER+"/account/custmerpaymentrecord";
    //合作取消  /customer/trunkcenter/custmercancel
    public static final String CANCELCOOPERATION = SERVER+"/trunkcenter/custmercancel";
    //取消订单 /customer/trunkcenter/custmercancelcar
    public static final String CANCELORDER = SERVER+"/trunkcenter/custmercancelcar";
    //重新推送 /customer/trunkcenter/push/again
    public static final String AGAINPUSH = SERVER+"/trunkcenter/push/again";
    //更换手机号码 /customer/security/customerchangephone
    public static final String CHANGEPHONE = SERVER+"/security/customerchangephone";
    //付款账号  /customer/account/custmerpayaccount
    public static final String CUSTMERPAYACCOUNT = SERVER+"/account/custmerpayaccount";
    //可调度车源
    public static final String PUBLIC_USE_CAR = SERVER + "/depotmanage/custmer_depot_car";
    //运输轨迹   /customer/roadtrace/roadtrace_list
    public static final String ROAD_TRACE = SERVER + "/roadtrace/roadtrace_list";
    //订单评分  customer/account/custmergrade
    public static final String ORDER_SCORE = SERVER + "/account/custmergrade";
    // 用车 订单详情 /customer/trunkcenter/custmertrack
    public static  final String ORDER_INFO=SERVER+"/trunkcenter/custmertrack";
    //车辆运输轨迹查询
    public static final String ROADTRACELIST =HTTP+HOST+"/cms/roadtrace/roadtrace_list";
    //投保代理货物运输保险+协议   /customer/insurance/insuranceList
    public static final String INSURANCELIST = SERVER + "/insurance/insuranceList";
    /**
     * The part after "#/" is a client-side route. The page served at the root of port 450 reads
     * it, and it is not sent to the server as a path.
     */
    public static final String INSURANCEPROTOCOL = "https://" +HOST+ ":450/#/driveriInsuranceAgreementDHV";
    /**
     * This builds exactly the same string as PLATFROMTERMS.
     */
    public static final String PROTOCOL = "https://" +HOST+ ":450/#/customerServiceProtocol";
    //车型列表 /driver/drivermanage/vehicle_type/list
    public static final String GET_VECHILE_TYPE_LIST =  "https://"+HOST+ "/driver/drivermanage/vehicle_type/list";
    /**
     * Like GET_VECHILE_TYPE_LIST, this targets the /driver path instead of SERVER, so it has no
     * /customer prefix.
     */
    public static final String TRANSPORT_ORDER_DETAIL =  "https://"+HOST+ "/driver/trunkcenter/get_transportdetail";

}
