/*
 * Loads the passenger app's branding configuration at construction and builds the Retrofit client
 * for the brand API. The constructor tries a saved copy in the app's private files, then the
 * bundled asset, then a legacy bundled settings file. If an app id is known, it fetches a fresh
 * config in the background and writes it to the private file, so the update is read on the next
 * construction rather than applied now. The constructor sets the static instance, and the client
 * is rebuilt whenever debugging settings change.
 */
package com.cyridor.app.base;

import android.content.Context;

import com.cyridor.app.managers.DebuggingManager;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.brand.asset.ImageAsset;
import com.cyridor.common.data.brand.passenger.PassengerApp;
import com.cyridor.common.data.vehicle.VehicleDisplayInfoContainer;
import com.cyridor.services.ServiceSetup;
import com.cyridor.services.SettingService;
import com.cyridor.services.converter.Jackson1ConverterFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class BrandingManager implements DebuggingManager.Listener{
    static final Logger logger = LoggerFactory.getLogger(BrandingManager.class);
    /**
     * Read from the APK's bundled assets, whereas FILE_PATH, with the same name, lives in the
     * app's private storage and holds downloaded updates.
     */
    private static final String ASSET_PATH = "app_settings.json";
    private static final String LEGACY_ASSET_PATH = "default_branding_settings.json";
    private static final String PATH_BRAND_API = "/brand-api/v1/";
    private static final String FILE_PATH = "app_settings.json";

    public PassengerApp passengerApp = new PassengerApp();
    /**
     * After a successful parse this is the same object as passengerApp.app_config.settings, so
     * edits made through it are written out by saveSettings; after the legacy fallback it is a
     * separate object that saveSettings does not persist.
     */
    public PassengerApp.BrandingSettings settings = new PassengerApp.BrandingSettings();

    private Context context;
    private static BrandingManager instance;

    @Override
    public void onDebuggingUpdate() {
        createBrandService();
    }

    /**
     * Returns null until the constructor has run; each new construction replaces the instance.
     */
    public static BrandingManager getInstance() {
        return instance;
    }

    /**
     * Looks up the asset under the enum's string form and builds its download URL from the app id
     * and the asset's resource id; returns null when the config has no asset for that key.
     */
    public String getUri(PassengerApp.Asset type) {
        ImageAsset asset = passengerApp.app_config.assets.get(type.toString());
        if (asset == null) {
            return null;
        }
        else {
            return String
                .format("https://live.service.example" + PATH_BRAND_API + "passenger-app/%s/resource/%s",
                    passengerApp.id, asset.resource_id);
        }
    }

    /**
     * Uses whatever base URL ServiceSetup.getURL gives at call time, which is why
     * onDebuggingUpdate calls it again to pick up changed settings.
     */
    private void createBrandService() {
        this.brandService = new retrofit2.Retrofit.Builder()
            .baseUrl(ServiceSetup.getURL(PATH_BRAND_API))
            .addConverterFactory(Jackson1ConverterFactory.create())
            .build()
            .create(BrandService.class);
    }

    public interface BrandService {
        @GET("vehicle/display-info/{display_id}")
        Call<VehicleDisplayInfoContainer> getDisplayInfo(@Path("display_id") String id);

        @GET("passenger-app/{app_id}/config")
        Call<PassengerApp> getAppConfig(@Path("app_id") String app_id);

        @GET
        Call<ResponseBody> getResource(@Url String url);
    }

    private BrandService brandService;

    public BrandService getBrandService() {
        return brandService;
    }

    public String getUrlForImageId(String plateId, String displayId) {
        String displayImageURL = String.format(ServiceSetup.getURL(PATH_BRAND_API) + "vehicle/display-info/" + plateId + "/resource/" + displayId);
        return displayImageURL;
    }

    public BrandingManager(Context context, SettingService settingService) {
        instance = this;
        this.context = context;
        // The private copy is tried first because it holds the last downloaded config;
        // stringFromFile returns null when it does not exist yet, e.g. on first launch.
        String json = stringFromFile(FILE_PATH);
        if (json == null) {
            json = stringFromAssets(ASSET_PATH);
        }
        boolean success = false;
        if (json != null) {
            try {
                passengerApp = CommonJSONMapper.get().readValue(json, PassengerApp.class);
                settings = passengerApp.app_config.settings;
                success = true;
            } catch (IOException e) {
                logger.warn("Failed to parse app settings", e);
            }
        }
        // Fall back to the legacy branding settings bundled with the app
        if (!success) {
            // Reached when no JSON was found or parsing threw; a failed parse of the private file
            // does not retry the bundled app_settings asset. Only settings is filled here, so
            // passengerApp keeps its default instance.
            json = stringFromAssets(LEGACY_ASSET_PATH);
            if (json != null) {
                try {
                    settings = CommonJSONMapper.get().readValue(json, PassengerApp.BrandingSettings.class);
                } catch (IOException e) {
                    logger.warn("Failed to parse legacy branding settings", e);
                }
            }
        }

        // The client must exist before the config fetch below uses it.
        createBrandService();
        if (passengerApp.id != null) {
            // The response is only persisted, while passengerApp and settings in memory stay as
            // loaded; a failed or unsuccessful request just logs and leaves the saved file
            // untouched.
            brandService.getAppConfig(passengerApp.id).enqueue(new Callback<PassengerApp>() {
                @Override
                public void onResponse(Call<PassengerApp> call, Response<PassengerApp> response) {
                    if (response.isSuccessful()) {
                        logger.info("Got AppSettings update");
                        try {
                            saveFile(FILE_PATH, CommonJSONMapper.get().writerWithDefaultPrettyPrinter()
                                .writeValueAsString(response.body()));
                        } catch (IOException e) {
                            logger.warn("Failed to store app settings", e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PassengerApp> call, Throwable t) {
                    logger.info("Failed to get passenger app update", t);
                }
            });
        }
    }

    /**
     * Overwrites the private file with the current passengerApp, so the constructor loads it ahead
     * of the bundled asset on the next start.
     */
    public void saveSettings() {
        try {
            saveFile(FILE_PATH, CommonJSONMapper.get().writerWithDefaultPrettyPrinter().writeValueAsString(passengerApp));
        } catch (IOException e) {
            logger.warn("Failed to save passenger app settings to file", e);
        }
    }

    final void saveFile(String filename, String content) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file rather than appending; closeQuietly below
            // also copes with fos still being null when opening failed.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            IOUtils.write(content, fos);
        } catch (IOException e) {
            logger.warn("Failed to save AppSettings");
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns null on any read failure, including a missing file, and that null is what drives the
     * fallback to bundled assets in the constructor.
     */
    private String stringFromFile(String filename) {
        FileInputStream fis = null;
        String output = null;
        try {
            fis = context.openFileInput(filename);
            output = IOUtils.toString(fis, "UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            IOUtils.closeQuietly(fis);
        }
        return output;
    }

    private String stringFromAssets(String filename) {
        String output = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            output = IOUtils.toString(inputStream, "UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return output;
    }
}
