/*
 * Two fire-and-forget calls against the subscriptions URL that ApiQuery builds for an entity id
 * and type. Each call sends a form body whose _method field names put or delete, as an
 * authenticated POST. The attached listeners have empty bodies, so responses, server errors and
 * connection failures all pass without effect on the caller.
 */
package ro.dornevik.main.helpers;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;

public class EntityRequests
{
    /**
     * hasPush and hasEmail are written as "true" or "false" through Boolean.toString. A null value
     * throws NullPointerException before any request is built.
     */
    public static void updateSubscription(String entityId, EntityTypes.EntityType type, Boolean hasPush, Boolean hasEmail)
    {
        ApiQuery apiQuery = ApiQuery.forSubscriptions(entityId, type);
        final okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        // The request itself is a POST. The put verb travels only inside the form body as the
        // _method field.
        formBuilder.add("_method", "put");
        formBuilder.add("subscription[has_push]", hasPush.toString());
        formBuilder.add("subscription[has_email]", hasEmail.toString());
        okhttp3.FormBody formBody = formBuilder.build();

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(apiQuery.getUrl(), formBody);
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener()
        {
            @Override
            public void onResponse(JSONObject json, boolean fromCache)
            {
            }

            @Override
            public void onError(String message)
            {
            }

            @Override
            public void onFailure()
            {
            }
        });
        ApiRequest entityRequest = builder.build();
        entityRequest.submit();
    }

    public static void deleteEntity(String entityId, EntityTypes.EntityType type)
    {
        ApiQuery apiQuery = ApiQuery.forSubscriptions(entityId, type);
        // The only form field is _method=delete. No subscription values are sent.
        final okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("_method", "delete");
        okhttp3.FormBody formBody = formBuilder.build();

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(apiQuery.getUrl(), formBody);
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener()
        {
            @Override
            public void onResponse(JSONObject json, boolean fromCache)
            {
            }

            @Override
            public void onError(String message)
            {
            }

            @Override
            public void onFailure()
            {
            }
        });
        ApiRequest entityRequest = builder.build();
        entityRequest.submit();
    }
}
