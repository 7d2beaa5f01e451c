// Stand-in for com.google.api.client.extensions.android.json.AndroidJsonFactory (google-http-client-android): the JSON factory the app hands its builders.
package com.google.api.client.extensions.android.json;

import com.google.api.client.json.JsonFactory;

public class AndroidJsonFactory extends JsonFactory {
}
