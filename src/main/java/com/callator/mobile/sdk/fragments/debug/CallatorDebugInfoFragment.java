/*
 * Debug screen that shows SDK, device and configuration values taken from a presenter model. It
 * also has buttons to send a report and to force an ad download, and a hidden tap gesture that
 * toggles debug logging. onCreateView reads the log level, binds the views and then creates the
 * presenter. updateView fills each TextView from the model and hides those whose value is null.
 * Five taps on the account status within five seconds switch log_level between "debug" and "off"
 * through ConfigOverrideStore. The status text is then coloured red for debug and black otherwise.
 */
package com.callator.mobile.sdk.fragments.debug;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callator.mobile.configuration.ConfigOverrideStore;
import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugInfoPresenter;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugInfoView;
import com.callator.mobile.sdk.model.debug.CallatorDebugInfoModel;
import com.callator.mobile.sdk.presenters.debug.CallatorCallatorDebugInfoPresenter;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

public class CallatorDebugInfoFragment extends Fragment implements ICallatorDebugInfoView {

    private Context context;
    private View rootView;
    private ICallatorDebugInfoPresenter presenter;
    /**
     * Last log_level read from ConfigurationStore. It is read again before each use rather than
     * trusted from an earlier read.
     */
    private String logLevel;
    /**
     * Taps counted in the current five-second window; 0 means the next tap opens a new window.
     */
    private int clickCount;
    /**
     * Time in ms of the window's first tap, taken from System.currentTimeMillis.
     */
    private long lastClickTime;

    private TextView
            accountStatusView,
            optOutView,
            subIdView,
            subUuidView,
            appUuidView,
            endPointView,
            countAdsView,
            deferredCountView,
            deferredIdsView,
            deviceBrandView,
            deviceModelView,
            deviceOsView,
            sdkVersionView,
            clientVersionView,
            appIdView,
            configVersionView,
            configStringView,
            configInfoTitleView,
            screenInfoView,
            networkCountryView,
            orientationView,
            configTimeView;
    private Button sendReportButton;
    private Button getAdsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.callator_fragment_debug_info, container, false);

        logLevel = (ConfigurationStore.getInstance().getValue("log_level"));

        // Views and button listeners are set up before the presenter exists, so they are ready
        // whenever updateView is called.
        bindViews();
        initPresenter();

        return rootView;
    }

    @Override
    public void updateView(CallatorDebugInfoModel model) {
        // Red text marks debug logging as on, and the tap toggle below keeps the same colour rule.
        if (model.getAccountStatus() != null) {
            accountStatusView.setText(model.getAccountStatus());
            logLevel = (ConfigurationStore.getInstance().getValue("log_level"));
            if (logLevel.equalsIgnoreCase("debug")) {
                accountStatusView.setTextColor(Color.RED);
            } else {
                accountStatusView.setTextColor(Color.BLACK);
            }
        } else {
            // A null value hides its row rather than showing empty text. Nothing here makes a row
            // visible again, so it stays hidden on later updates.
            accountStatusView.setVisibility(View.GONE);
        }
        if (model.getIsOptOut() != null) {
            optOutView.setText(model.getIsOptOut());
        } else {
            optOutView.setVisibility(View.GONE);
        }
        if (model.getSubId() != null) {
            subIdView.setText(model.getSubId());
        } else {
            subIdView.setVisibility(View.GONE);
        }
        if (model.getSubId() != null) {
            subUuidView.setText(model.getSubUuid());
        } else {
            subUuidView.setVisibility(View.GONE);
        }
        if (model.getAppUuId() != null) {
            appUuidView.setText(model.getAppUuId());
        } else {
            appUuidView.setVisibility(View.GONE);
        }
        if (model.getEndPoint() != null) {
            endPointView.setText(model.getEndPoint());
        } else {
            endPointView.setVisibility(View.GONE);
        }
        if (model.getCountAds() != null) {
            countAdsView.setText(model.getCountAds());
        } else {
            countAdsView.setVisibility(View.GONE);
        }
        if (model.getDeferredCampaignNumber() != null) {
            deferredCountView.setText(model.getDeferredCampaignNumber());
        } else {
            deferredCountView.setVisibility(View.GONE);
        }
        if (model.getDeferredCampaignIds() != null) {
            deferredIdsView.setText(model.getDeferredCampaignIds());
        } else {
            deferredIdsView.setVisibility(View.GONE);
        }
        if (model.getDeviceBrand() != null) {
            deviceBrandView.setText(model.getDeviceBrand());
        } else {
            deviceBrandView.setVisibility(View.GONE);
        }
        if (model.getDeviceModel() != null) {
            deviceModelView.setText(model.getDeviceModel());
        } else {
            deviceModelView.setVisibility(View.GONE);
        }
        if (model.getDeviceOs() != null) {
            deviceOsView.setText(model.getDeviceOs());
        } else {
            deviceOsView.setVisibility(View.GONE);
        }
        if (model.getCallatorSDK() != null) {
            sdkVersionView.setText(model.getCallatorSDK());
        } else {
            sdkVersionView.setVisibility(View.GONE);
        }
        if (model.getClientVersion() != null) {
            clientVersionView.setText(model.getClientVersion());
        } else {
            clientVersionView.setVisibility(View.GONE);
        }
        if (model.getAppId() != null) {
            appIdView.setText(model.getAppId());
        } else {
            appIdView.setVisibility(View.GONE);
        }
        if (model.getScreenInfo() != null) {
            screenInfoView.setText(model.getScreenInfo());
        } else {
            screenInfoView.setVisibility(View.GONE);
        }
        if (model.getClientVersion() != null) {
            configVersionView.setText(model.getConfigVersion());
        } else {
            configVersionView.setVisibility(View.GONE);
        }
        if (model.getConfigurationInfo() != null) {
            configStringView.setText(model.getConfigurationInfo());
        } else {
            // The title only labels this string, so it is hidden together with it.
            configStringView.setVisibility(View.GONE);
            configInfoTitleView.setVisibility(View.GONE);
        }
        if (model.getNetworkCountryCode() != null) {
            networkCountryView.setText(model.getNetworkCountryCode());
        } else {
            networkCountryView.setVisibility(View.GONE);
        }
        if (model.getConfigurationTime() != null){
            configTimeView.setText(model.getConfigurationTime());
        }else {
            configTimeView.setVisibility(View.GONE);
        }
        // Orientation does not come from the model; it is a string resource formatted with an
        // integer resource.
        orientationView.setText(String.format(getResources().getString(R.string.callator_orientation_value), getResources().getInteger(R.integer.callator_orientation_8_0)));

        // Five quick taps on the account status toggle debug logging
        accountStatusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logLevel = (ConfigurationStore.getInstance().getValue("log_level"));

                // Only "debug" exactly counts as on here; any other value, such as "off", makes
                // the toggle turn debug on.
                boolean isDebug = logLevel.equals("debug");

                // The first tap of a window stamps the start time, so its own elapsed time is 0.
                if (clickCount == 0) {
                    lastClickTime = System.currentTimeMillis();
                }
                long clickTime = System.currentTimeMillis() - lastClickTime;

                // The window is measured from the first tap. With taps at 0, 1, 2, 3 and 4 s,
                // clickCount goes 0 to 4, the log counts down 4, 3, 2, 1, 0, and the fifth tap
                // toggles and resets the count.
                if (clickTime < 5000) {
                    Logger.d("CallatorDEBUG", "You need " + (4 - clickCount) + " clicks");
                    if (clickCount == 4) {
                        Logger.d("CallatorDEBUG", isDebug? "DEBUG OFF" : "DEBUG ON");
                        // Debug becomes "off" and anything else becomes "debug", written as an
                        // override rather than into ConfigurationStore.
                        ConfigOverrideStore.setValue("log_level", isDebug? "off" : "debug");
                        accountStatusView.setTextColor(isDebug ? Color.BLACK : Color.RED);
                        clickCount = 0;
                    } else {
                        clickCount++;
                    }
                } else {
                    // A late tap only resets the count without stamping a time, so the next tap
                    // starts the new window. With taps at 0 s, 1 s and 6 s, the third tap resets
                    // the count and a fourth tap restarts the window.
                    clickCount = 0;
                }
            }
        });
    }

    private void bindViews(){

        accountStatusView = (TextView) rootView.findViewById(R.id.callator_account_status);
        optOutView = (TextView) rootView.findViewById(R.id.callator_is_opt_out);
        subIdView = (TextView) rootView.findViewById(R.id.callator_subscriber_id_debug);
        subUuidView = (TextView) rootView.findViewById(R.id.callator_subscriber_uuid_debug);
        appUuidView = (TextView) rootView.findViewById(R.id.callator_app_uuid_debug);
        endPointView = (TextView) rootView.findViewById(R.id.callator_end_point);
        countAdsView = (TextView) rootView.findViewById(R.id.callator_count_ads);
        deferredCountView = (TextView) rootView.findViewById(R.id.callator_count_deferred_ads);
        deferredIdsView = (TextView) rootView.findViewById(R.id.callator_deferred_ads_ids);
        deviceBrandView = (TextView ) rootView.findViewById(R.id.callator_device_info_brand_debug);
        deviceModelView = (TextView) rootView.findViewById(R.id.callator_device_info_model_debug);
        deviceOsView = (TextView) rootView.findViewById(R.id.callator_device_os_ver_debug);
        sdkVersionView = (TextView) rootView.findViewById(R.id.callator_device_sdk_ver_debug);
        clientVersionView = (TextView) rootView.findViewById(R.id.callator_device_client_ver_debug);
        appIdView = (TextView) rootView.findViewById(R.id.callator_device_app_id_debug);
        screenInfoView = (TextView) rootView.findViewById(R.id.callator_device_screen_info_debug);
        configVersionView = (TextView) rootView.findViewById(R.id.callator_device_config_ver_debug);
        configInfoTitleView = (TextView) rootView.findViewById(R.id.callator_debug_configuration_info_title);
        configStringView = (TextView ) rootView.findViewById(R.id.callator_device_config_string);
        networkCountryView = (TextView) rootView.findViewById(R.id.callator_network_country_iso);
        orientationView = (TextView) rootView.findViewById(R.id.callator_orientation_value);
        configTimeView = (TextView) rootView.findViewById(R.id.callator_configuration_time);
        sendReportButton = (Button) rootView.findViewById(R.id.callator_send_raport);
        getAdsButton = (Button) rootView.findViewById(R.id.callator_get_ads);

        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is left entirely to the presenter.
                presenter.sendRapport();
            }
        });

        getAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download runs as a service and does not block the click. presenter.onStart
                // is called right away, without waiting for the download to finish.
                DownloadService.startServiceForceDownload(getContext());
                Toast.makeText(getContext(), "GET ADDS RUNNING IN BACKGROUND", Toast.LENGTH_SHORT).show();
                presenter.onStart();
            }
        });
    }

    private void initPresenter() {
        presenter = new CallatorCallatorDebugInfoPresenter(context, this);
    }
}
