package com.tencent.klevin.support.http;

import java.io.IOException;

/**
 * Result of {@link Call#enqueue}, on a worker thread.
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, HttpResponse response) throws IOException;
}
