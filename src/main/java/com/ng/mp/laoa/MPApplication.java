/*
 * Sets up process-wide services at startup and holds shared state. That state is a global object
 * map, a soft-reference bitmap cache, the table mapping bracketed emoticon text to drawable ids,
 * and the current account detail. onCreate stores the singleton first, then creates the HTTP
 * helper with the application context, starts the push SDK, configures the image loader and builds
 * the emoticon tables. The account detail lives in memory and is mirrored to the database, so
 * getUserDetail can reload it after the process has been recreated.
 */
package com.ng.mp.laoa;

import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：初始化网络、推送、图片加载和表情表，保存当前公众号详情
 */
public class MPApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static MPApplication instance = null;
	/**
	 * 全局缓存
	 */
	public static Map<String, Object> mGLobalObject = new HashMap<String, Object>();
	/**
	 * 表情文字（按表情面板顺序）及其对应的图片
	 */
	public static List<String> mEmoticons = new ArrayList<String>();
	/**
	 * Keyed by the same strings as mEmoticons, so a text found in the list can be looked up here
	 * for its drawable id.
	 */
	public static Map<String, Integer> mEmoticons_CN_Id = new HashMap<String, Integer>();
	/**
	 * Soft references let the system reclaim these bitmaps under memory pressure, so a lookup can
	 * return a reference whose get() is null.
	 */
	public Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Loaded lazily from the database by getUserDetail and cleared by setUserDetail(null).
	 */
	private UserDetail userDetail = null;

	private static final String[] EMOTICONS = {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
			"[偷笑]", "[愉快]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[悠闲]",
			"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[疯了]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
			"[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
			"[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[嘴唇]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]",
			"[炸弹]", "[刀]", "[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]",
			"[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]",
			"[爱情]", "[飞吻]", "[跳跳]", "[发抖]", "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[投降]",
	};
	/**
	 * Only five drawables for the whole text table, so initEmoticons reuses them in turn by index
	 * modulo this length.
	 */
	private static final int[] EMOTICON_IMAGES = { R.drawable.emote_1, R.drawable.emote_2,
			R.drawable.emote_3, R.drawable.emote_4, R.drawable.emote_5 };

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 先用应用的 Context 创建 HttpHelper，之后 getInstance(null) 也能取到可用的实例
		HttpHelper.getInstance(this);
		// Starts the push SDK that delivers the custom messages handled by JPushReceiver.
		JPushInterface.init(this);
		// 缓存文件用 MD5 命名，直接放在缓存目录中（BroadcastImageMessageItem 据此拼出路径）
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		// Must run before any ImageLoader display call; doing it in Application.onCreate ensures
		// that for every screen.
		ImageLoader.getInstance().init(config);
		// Built last; this has no dependency on the services above.
		initEmoticons();
	}

	private void initEmoticons() {
		List<String> emoticons = new ArrayList<String>();
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (int i = 0; i < EMOTICONS.length; i++) {
			emoticons.add(EMOTICONS[i]);
			// Example: index 0 "[微笑]" maps to emote_1, index 4 "[得意]" to emote_5, and index 5
			// "[流泪]" wraps back to emote_1 because 5 % 5 is 0.
			ids.put(EMOTICONS[i], EMOTICON_IMAGES[i % EMOTICON_IMAGES.length]);
		}
		// Swaps in the finished collections only after both are fully built, replacing the initial
		// empty instances.
		mEmoticons = emoticons;
		mEmoticons_CN_Id = ids;
	}

	public static MPApplication getInstance() {
		return instance;
	}

	/**
	 * 内存中没有时读取数据库中保存的详情（如进程被回收后）
	 */
	public UserDetail getUserDetail() {
		// Hits the database only while nothing is cached in memory; after the first load, later
		// calls return the same object.
		if (userDetail == null) {
			userDetail = new DBHelper(this).getUserDetail();
		}
		return userDetail;
	}

	/**
	 * 保存到内存和数据库；null 只清除内存（退出登录时 APICommon.logout 已删除数据库中的记录）
	 */
	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
		// A null value is never written to the database, so clearing the memory copy alone leaves
		// whatever the database holds.
		if (userDetail != null) {
			new DBHelper(this).saveUserDetail(userDetail);
		}
	}

}
