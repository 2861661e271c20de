/*
 * Uploads a profile picture. The bitmap is compressed to JPEG in memory and sent as a multipart
 * POST to uploadProfileImage.php under a separate base URI. The reply is parsed into a
 * ProfileImageJson.
 */
package com.welrilia.api.gateways.profile;

import android.graphics.Bitmap;

import com.api.connection.httpgateway.request.MultipartPostRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.InputStreamParam;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.ProfileImageJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ProfileImageGateway extends WelriliaSingleResultGateway<ProfileImageJson> {

    private Bitmap bitmap;
    
    private String getMethodName() {
        return "uploadProfileImage.php";
    }

    
    public ProfileImageGateway(Bitmap bitmap) {
        super(true);
        this.bitmap = bitmap;
    }
    
    @Override
    protected ProfileImageJson prepareObject(DataReader dataReader) {
        return new ProfileImageJson(dataReader);
    }
    
    @Override
    protected String getBaseUri() {
        return "https://mobilesvc.healthreports.example/ws/v1.1";
    }
    
    @Override
    protected Request prepareRequest() {
        // Compression happens each time prepareRequest is called, at quality 100. With a null
        // bitmap the buffer stays empty and a zero-length file part is still sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        }
        byte[] bitmapdata = bos.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
        // The exact byte count goes with the stream, so the declared part length matches the
        // compressed data. The part is named file, with the filename userProfile.jpg.
        return new MultipartPostRequest(getMethodName(), 
                new InputStreamParam("file", bs, "userProfile.jpg", bitmapdata.length));
    }

}
