/*
 * Sets up the process once when the application is created. It starts the VK SDK with the shared
 * listener that activities register with, configures the global image loader, fills the shared
 * request data with device details sent with HTTP requests, and sets which network errors
 * AsyncHttpClient may retry.
 */
package kz.tv7.boom;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vk.sdk.VKSdk;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kz.tv7.boom.back.BMSettings;
import kz.tv7.boom.net.BMHTTPRequestData;
import kz.tv7.boom.socialhelpers.BMVKSDKListener;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class BMApplication extends Application {

	private static final String TAG = "BMApplication";

	//----------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
		setup();
	}

	//----------------------------------------------------------------------------------------------------------------------
	private void setup() {
		setup_social_components();
		setup_image_loader();
		setup_http_data();

		// IOException is retried broadly; UnknownHostException and ConnectionPoolTimeoutException
		// are IOException subclasses, listed so that they are kept out of retries.
		AsyncHttpClient.allowRetryExceptionClass(IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
	}

	//----------------------------------------------------------------------------------------------------------------------
	private void setup_social_components() {
		// The BMVKSDKListener singleton gets every SDK event and passes it to registered listeners
		// such as AbstractShareActivity's.
		VKSdk.initialize(BMVKSDKListener.getInstance(), BMSettings.VK_APP_ID);
	}

	//----------------------------------------------------------------------------------------------------------------------
	private void setup_image_loader() {
		// Loader threads run below normal priority, each image is cached in memory at one size
		// only, disk files are named by MD5 with a 50 MB limit, and the newest requests are served
		// first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(configuration);
	}

	//----------------------------------------------------------------------------------------------------------------------
	private void setup_http_data() {
		BMHTTPRequestData	http_params = BMHTTPRequestData.getInstance();
		http_params.put("device_os", "android " + android.os.Build.VERSION.RELEASE);
		http_params.put("device", android.os.Build.MODEL);
		http_params.put("app_version", getString(R.string.app_version_name));
		// ANDROID_ID identifies the device across requests.
		http_params.put("device_code", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		// Only the locale's country code is sent, e.g. "US" for en_US, not its language.
		http_params.put("lang", getResources().getConfiguration().locale.getCountry());
		http_params.put("content-type", "json");
	}

	public void setup_gcm() {
	}

	//----------------------------------------------------------------------------------------------------------------------
	public static BMApplication getApplication(Context context) {
		// The cast holds only if the manifest names this class as the application.
		return (BMApplication)context.getApplicationContext();
	}

}
