// Stand-in for the Taobao open platform client, which cannot run here: an error the platform
// answers.
package com.taobao.top.android.api;

public class ApiError {
}
