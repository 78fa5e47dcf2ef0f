/*
 * Reads mobile network and SIM identity values from the Android TelephonyManager. Each static
 * getter looks up the telephony service from the given context and returns the matching string, or
 * null when no service is available. toString gathers all six values through the context held by
 * ContextProvider, so that context must be set first.
 */
package com.veldevan.comm.network.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.veldevan.comm.provider.ContextProvider;

public class SimCardUtils {

    /**
     * Country code of the network the device is registered on, as reported by the telephony
     * service.
     */
    public static String getNetworkCountryIso(Context context) {
        String CountryIso = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            CountryIso = telephonyManager.getNetworkCountryIso();
        }


        return CountryIso;
    }

    /**
     * Numeric MCC+MNC identifier of the registered network; getNetworkOperatorName gives its
     * readable name.
     */
    public static String getNetworkOperator(Context context) {
        String NetworkOperator = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            NetworkOperator = telephonyManager.getNetworkOperator();
        }


        return NetworkOperator;
    }

    public static String getNetworkOperatorName(Context context) {
        String NetworkOperatorName = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            NetworkOperatorName = telephonyManager.getNetworkOperatorName();
        }


        return NetworkOperatorName;
    }

    /**
     * The SIM getters mirror the network getters, but their values describe the inserted SIM's
     * provider rather than the network currently in use.
     */
    public static String getSimCountryIso(Context context) {
        String SimCountryIso = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            SimCountryIso = telephonyManager.getSimCountryIso();
        }


        return SimCountryIso;
    }

    public static String getSimOperator(Context context) {
        String SimOperator = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            SimOperator = telephonyManager.getSimOperator();
        }


        return SimOperator;
    }

    public static String getSimOperatorName(Context context) {
        String SimOperatorName = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            SimOperatorName = telephonyManager.getSimOperatorName();
        }


        return SimOperatorName;
    }

    /**
     * Calls each getter once, and each call does its own service lookup; a null value is appended
     * as the text null. The result spans two lines inside square brackets, with network values
     * first and SIM values second.
     */
    @NonNull
    @Override
    public String toString() {
        return new StringBuilder("[ NetworkOperator :").append(getNetworkOperator(ContextProvider.getContext())).append(" NetworkOperatorName :")
                .append(getNetworkOperatorName(ContextProvider.getContext())).append(" NetworkCountryIso :").append(getNetworkCountryIso(ContextProvider.getContext())).append("\n").append(" SimOperator :").append(getSimOperator(ContextProvider.getContext())).append(" SimOperatorName :")
                .append(getSimOperatorName(ContextProvider.getContext())).append(" SimCountryIso :").append(getSimCountryIso(ContextProvider.getContext()))
                .append("]").toString();
    }
}
