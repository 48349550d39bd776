package com.ixvafen.autofiller.rest;

import android.content.Context;
import android.os.Build;

import com.ixvafen.autofiller.model.AppSignature;
import com.ixvafen.autofiller.utils.DeviceInfoToolkit;

import java.util.HashSet;
import java.util.Set;

/**
 * One upload pairing device details with a set of app signatures. Duplicates collapse according to
 * SignatureDTO equality.
 */
public class SignatureBatchDTO {

    String buildVersion;
    String deviceModel;
    String resolution;
    String misc;

    Set<SignatureDTO> signatures = new HashSet<SignatureDTO>();

    public static SignatureBatchDTO build(Context context, Set<AppSignature> appSignatures) {
        SignatureBatchDTO signatureBatchDTO = new SignatureBatchDTO();
        // SDK level is sent as a decimal string, for example "19".
        signatureBatchDTO.buildVersion = Build.VERSION.SDK_INT + "";
        signatureBatchDTO.deviceModel = Build.MODEL;
        signatureBatchDTO.resolution = Build.DISPLAY;
        signatureBatchDTO.resolution = DeviceInfoToolkit.deviceResolutionToJsonString(context);
        // Writes brand and manufacturer into a small JSON object string.
        signatureBatchDTO.misc = String.format("{\"BRAND\":\"%s\",\"MANUFACTURER\":\"%s\"}", Build.BRAND, Build.MANUFACTURER);

        // A null set still yields a batch, with an empty signature set.
        if(appSignatures != null) {
            for (AppSignature appSignature : appSignatures) {
                signatureBatchDTO.signatures.add(SignatureDTO.build(appSignature));
            }
        }
        return signatureBatchDTO;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public Set<SignatureDTO> getSignatures() {
        return signatures;
    }

    public void setSignatures(Set<SignatureDTO> signatures) {
        this.signatures = signatures;
    }
}
