/*
 * Fetches the detail record for one material under a menu item and hands it to the registered
 * callback as a Recycle bean. Callers get the shared instance from getController, which resets the
 * request and rebinds the context, and then call postData. The two ids are stored so that the
 * inherited no-argument queryList can send the same request again. postSuccess takes the first
 * element of the response_data array, and it reports the server's response_message when the
 * response is not accepted.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GetMaterialDetailAPIController extends APIController<JsonObject> {
	/**
	 * Single shared instance handed out by getController; its context is replaced on every
	 * getController call.
	 */
	private static GetMaterialDetailAPIController controller;
	/**
	 * Kept with ITEM_MENU_ID so that queryList, which takes no arguments, repeats the last
	 * material and menu pair.
	 */
	private String material_id;
	private String ITEM_MENU_ID;
	
	public GetMaterialDetailAPIController(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public void queryList() {
		queryMaterialList(material_id, ITEM_MENU_ID);
	}

	public static GetMaterialDetailAPIController getController(Context context) {
		if (controller == null)
			controller = new GetMaterialDetailAPIController(context);
		controller.resetRequestObject();
		controller.context = context;
		return controller;
	}

	public GetMaterialDetailAPIController postData(String material_id, String itemMenuID) {
		controller.queryMaterialList(material_id, itemMenuID);
		return this;
	}

	private void queryMaterialList(String material_id, String itemMenuID) {
		this.material_id = material_id;
		this.ITEM_MENU_ID = itemMenuID;
		// Any call still held in service is cancelled before the field is overwritten with the new
		// one.
		cancelWebService();
		// material_id is trimmed before it is sent, so a null material_id throws here and no
		// request is made.
		service = WebServiceController.getInstance(context)
				.createMaterialAPICaller()
				.getMaterialDetail(APIConstant.getMaterialDetailAPI(),
						createRequest(itemMenuID, material_id.trim()));
	}

	@Override
	protected void postSuccess(JsonObject jsonObject) {

		try {
			if (WebServiceController.isOKEY(jsonObject)) {
				Recycle recycle = new Recycle();
				JsonArray jsonArray = jsonObject.getAsJsonArray("response_data");
				// Only the first element of response_data is used; an empty array throws, and the
				// catch below then reports response_message.
				JsonObject jsonData = jsonArray.get(0).getAsJsonObject();
				recycle.setData(jsonData);
				callback.postSuccess(recycle);
			} else {
				callback.postFail(this,jsonObject.get("response_message").getAsString());
			}
		} catch (Exception ex) {
			// The fallback first tries the server's message; if that key is missing or not a
			// string, the generic text is sent instead.
			try{
				callback.postFail(this,jsonObject.get("response_message").getAsString());	
			}catch(Exception e){
				Print.log(e);
				callback.postFail(this,"Something went wrong.");
			}
		}
	}

	private HashMap<String, RequestBody> createRequest(String menu_id, String material_id){		

		HashMap<String, RequestBody> hashMap = new HashMap<String, RequestBody>();   
		// Each value goes as its own multipart/form-data part rather than inside one JSON body.
		hashMap.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
		hashMap.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
		hashMap.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), menu_id));
		hashMap.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
		hashMap.put("material_id", RequestBody.create(MediaType.parse("multipart/form-data"), material_id));
		// A web login session key takes precedence over the stored session id, and neither is sent
		// unless the user is logged in.
		if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
        	hashMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        else
        	if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
        		hashMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        
        return hashMap;
        
	}
	
}
