// Stand-in for the Xiaomi Game Center SDK: the app's registration, which nothing here fills.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
}
