/*
 * Reports, per file path, either the loaded resource or a load failure.
 */
package com.telsator.resources;

public interface ResourceCallback<ResourceType> {

    public void onLoadFailed(String filePath);

    public void onLoaded(String filePath, ResourceType resource);

}
