/*
 * Holds an account's profile and settings, such as names, avatar and QR code URLs, page templates,
 * tokens with expiry times, balance, contact fields and fan count. It is Parcelable so it can be
 * passed between Android components. The no-arg constructor gives every field an empty or zero
 * value. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, which is alphabetical by field name with ufansCount added last.
 */
package com.ng.mp.laoa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetail implements Parcelable {

	private String uname;
	/**
	 * 自定义菜单可用标识
	 */
	private Integer uselfMenu;
	/**
	 * 基础定制版唯一标识
	 */
	private String uuniqueTag;
	/**
	 * 头像
	 */
	private String uheadUrl;
	/**
	 * 二维码
	 */
	private String uqrcodeUrl;
	/**
	 * 分享主页模板
	 */
	private String ushareHome;
	/**
	 * 主页界面模板接口
	 */
	private String uhomeContent;
	/**
	 * 转发链接
	 */
	private String uforwardUrl;
	/**
	 * 裂变传播标识参数名
	 */
	private String uforwardToken;
	private String usupportUrl;
	private String upassPort;
	/**
	 * 最新更新分析的时间
	 */
	private Long ulastUpdateAnalyTime;
	private String upersonWx;
	/**
	 * 接口内部token
	 */
	private String uaccessToken;
	/**
	 * toke过期时间
	 */
	private Long uaccessTokenExpriedTime;
	/**
	 * 高级接口授权
	 */
	private Integer uadvancedDev;
	private String uadvancedDevUrl;
	/**
	 * 知会推送手机号
	 */
	private String umobile;
	/**
	 * 主号授权帐号
	 */
	private String uwxAlias;
	/**
	 * 主号状态
	 */
	private int uprotectStatus;
	/**
	 * 主号状态判断说明
	 */
	private String utype;
	/**
	 * 高级用户认证方式
	 */
	private String usupportToken;
	/**
	 * 自定义主页模板
	 */
	private String uselfHome;
	/**
	 * 分享链接
	 */
	private String ushareUrl;
	/**
	 * Boxed Double, which writeToParcel unboxes with writeDouble, so it has to be non-null
	 * whenever the object is parceled.
	 */
	private Double ulastMoney;
	/**
	 * 过期时间
	 */
	private Long uexpiredTime;
	/**
	 * 签名
	 */
	private String usignature;
	/**
	 * 微博
	 */
	private String uweibo;
	/**
	 * 地址
	 */
	private String uaddress;
	/**
	 * 设置界面显示粉丝数目
	 */
	private int ufansCount;

	/**
	 * Gives every field a non-null value, including the Integer, Long and Double ones. A fresh
	 * instance can therefore be parceled without any setter call.
	 */
	public UserDetail() {
		super();
		uselfMenu = 0;
		uuniqueTag = "";
		uname = "";
		uheadUrl = "";
		uqrcodeUrl = "";
		ushareHome = "";
		uhomeContent = "";
		uforwardUrl = "";
		uforwardToken = "";
		usupportUrl = "";
		upassPort = "";
		ulastUpdateAnalyTime = 0L;
		upersonWx = "";
		uaccessToken = "";
		uaccessTokenExpriedTime = 0L;
		uadvancedDev = 0;
		uadvancedDevUrl = "";
		umobile = "";
		uwxAlias = "";
		uprotectStatus = 0;
		utype = "";
		usupportToken = "";
		uselfHome = "";
		ushareUrl = "";
		ulastMoney = 0.0;
		uexpiredTime = 0L;
		usignature = "";
		uweibo = "";
		uaddress = "";
		ufansCount = 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: alphabetical by field name, with ufansCount
	 * last. A field added to one side at a different position shifts every read after it.
	 */
	public UserDetail(Parcel in) {
		// not carried in the parcel
		uselfMenu = 0;
		uaccessToken = in.readString();
		// The primitive reads are autoboxed into the Long, Integer and Double fields, so none of
		// those fields is null after unparceling.
		uaccessTokenExpriedTime = in.readLong();
		uaddress = in.readString();
		uadvancedDev = in.readInt();
		uadvancedDevUrl = in.readString();
		uexpiredTime = in.readLong();
		uforwardToken = in.readString();
		uforwardUrl = in.readString();
		uheadUrl = in.readString();
		uhomeContent = in.readString();
		ulastMoney = in.readDouble();
		ulastUpdateAnalyTime = in.readLong();
		umobile = in.readString();
		uname = in.readString();
		upassPort = in.readString();
		upersonWx = in.readString();
		uprotectStatus = in.readInt();
		uqrcodeUrl = in.readString();
		uselfHome = in.readString();
		ushareHome = in.readString();
		ushareUrl = in.readString();
		usignature = in.readString();
		usupportToken = in.readString();
		usupportUrl = in.readString();
		utype = in.readString();
		uuniqueTag = in.readString();
		uweibo = in.readString();
		uwxAlias = in.readString();
		// This read is last on both sides, and any new field must take the same position in both
		// methods.
		ufansCount = in.readInt();
	}

	public Integer getUselfMenu() {
		return uselfMenu;
	}

	/**
	 * This value isn't parceled, so it reads back as 0 after the object passes through a parcel.
	 */
	public void setUselfMenu(Integer uselfMenu) {
		this.uselfMenu = uselfMenu;
	}

	public String getUuniqueTag() {
		return uuniqueTag;
	}

	public void setUuniqueTag(String uuniqueTag) {
		this.uuniqueTag = uuniqueTag;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUheadUrl() {
		return uheadUrl;
	}

	public void setUheadUrl(String uheadUrl) {
		this.uheadUrl = uheadUrl;
	}

	public String getUqrcodeUrl() {
		return uqrcodeUrl;
	}

	public void setUqrcodeUrl(String uqrcodeUrl) {
		this.uqrcodeUrl = uqrcodeUrl;
	}

	public String getUshareHome() {
		return ushareHome;
	}

	public void setUshareHome(String ushareHome) {
		this.ushareHome = ushareHome;
	}

	public String getUhomeContent() {
		return uhomeContent;
	}

	public void setUhomeContent(String uhomeContent) {
		this.uhomeContent = uhomeContent;
	}

	public String getUforwardUrl() {
		return uforwardUrl;
	}

	public void setUforwardUrl(String uforwardUrl) {
		this.uforwardUrl = uforwardUrl;
	}

	public String getUforwardToken() {
		return uforwardToken;
	}

	public void setUforwardToken(String uforwardToken) {
		this.uforwardToken = uforwardToken;
	}

	public String getUsupportUrl() {
		return usupportUrl;
	}

	public void setUsupportUrl(String usupportUrl) {
		this.usupportUrl = usupportUrl;
	}

	public String getUpassPort() {
		return upassPort;
	}

	public void setUpassPort(String upassPort) {
		this.upassPort = upassPort;
	}

	public Long getUlastUpdateAnalyTime() {
		return ulastUpdateAnalyTime;
	}

	public void setUlastUpdateAnalyTime(Long ulastUpdateAnalyTime) {
		this.ulastUpdateAnalyTime = ulastUpdateAnalyTime;
	}

	public String getUpersonWx() {
		return upersonWx;
	}

	public void setUpersonWx(String upersonWx) {
		this.upersonWx = upersonWx;
	}

	public String getUaccessToken() {
		return uaccessToken;
	}

	public void setUaccessToken(String uaccessToken) {
		this.uaccessToken = uaccessToken;
	}

	public Long getUaccessTokenExpriedTime() {
		return uaccessTokenExpriedTime;
	}

	public void setUaccessTokenExpriedTime(Long uaccessTokenExpriedTime) {
		this.uaccessTokenExpriedTime = uaccessTokenExpriedTime;
	}

	public Integer getUadvancedDev() {
		return uadvancedDev;
	}

	public void setUadvancedDev(Integer uadvancedDev) {
		this.uadvancedDev = uadvancedDev;
	}

	public String getUadvancedDevUrl() {
		return uadvancedDevUrl;
	}

	public void setUadvancedDevUrl(String uadvancedDevUrl) {
		this.uadvancedDevUrl = uadvancedDevUrl;
	}

	public String getUmobile() {
		return umobile;
	}

	public void setUmobile(String umobile) {
		this.umobile = umobile;
	}

	public String getUwxAlias() {
		return uwxAlias;
	}

	public void setUwxAlias(String uwxAlias) {
		this.uwxAlias = uwxAlias;
	}

	public int getUprotectStatus() {
		return uprotectStatus;
	}

	public void setUprotectStatus(int uprotectStatus) {
		this.uprotectStatus = uprotectStatus;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getUsupportToken() {
		return usupportToken;
	}

	public void setUsupportToken(String usupportToken) {
		this.usupportToken = usupportToken;
	}

	public String getUselfHome() {
		return uselfHome;
	}

	public void setUselfHome(String uselfHome) {
		this.uselfHome = uselfHome;
	}

	public String getUshareUrl() {
		return ushareUrl;
	}

	public void setUshareUrl(String ushareUrl) {
		this.ushareUrl = ushareUrl;
	}

	public Double getUlastMoney() {
		return ulastMoney;
	}

	public void setUlastMoney(Double ulastMoney) {
		this.ulastMoney = ulastMoney;
	}

	public Long getUexpiredTime() {
		return uexpiredTime;
	}

	public void setUexpiredTime(Long uexpiredTime) {
		this.uexpiredTime = uexpiredTime;
	}

	public String getUsignature() {
		return usignature;
	}

	public void setUsignature(String usignature) {
		this.usignature = usignature;
	}

	public String getUweibo() {
		return uweibo;
	}

	public void setUweibo(String uweibo) {
		this.uweibo = uweibo;
	}

	public String getUaddress() {
		return uaddress;
	}

	public void setUaddress(String uaddress) {
		this.uaddress = uaddress;
	}

	public int getUfansCount() {
		return ufansCount;
	}

	public void setUfansCount(int ufansCount) {
		this.ufansCount = ufansCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Long, Integer and Double fields are unboxed here, so a null stored in any of them
	 * through its setter throws NullPointerException. uselfMenu is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uaccessToken);
		dest.writeLong(uaccessTokenExpriedTime);
		dest.writeString(uaddress);
		dest.writeInt(uadvancedDev);
		dest.writeString(uadvancedDevUrl);
		dest.writeLong(uexpiredTime);
		dest.writeString(uforwardToken);
		dest.writeString(uforwardUrl);
		dest.writeString(uheadUrl);
		dest.writeString(uhomeContent);
		dest.writeDouble(ulastMoney);
		dest.writeLong(ulastUpdateAnalyTime);
		dest.writeString(umobile);
		dest.writeString(uname);
		dest.writeString(upassPort);
		dest.writeString(upersonWx);
		dest.writeInt(uprotectStatus);
		dest.writeString(uqrcodeUrl);
		dest.writeString(uselfHome);
		dest.writeString(ushareHome);
		dest.writeString(ushareUrl);
		dest.writeString(usignature);
		dest.writeString(usupportToken);
		dest.writeString(usupportUrl);
		dest.writeString(utype);
		dest.writeString(uuniqueTag);
		dest.writeString(uweibo);
		dest.writeString(uwxAlias);
		// It must stay last, matching the final read in the Parcel constructor.
		dest.writeInt(ufansCount);
	}

	/**
	 * Android finds this field by name and rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserDetail> CREATOR = new Creator<UserDetail>() {

		@Override
		public UserDetail createFromParcel(Parcel source) {
			return new UserDetail(source);
		}

		@Override
		public UserDetail[] newArray(int size) {
			return new UserDetail[size];
		}
	};

}
