package app.channel;

import app.callback.Function;

import io.flutter.plugin.common.MethodChannel;

import m5.f_2;
import m5.h_2;

public final class ResultSuccessCallback implements Function, f_2 {

    public final MethodChannel.Result result;

    public ResultSuccessCallback(MethodChannel.Result result) {
        this.result = result;
    }

    /**
     * The descriptor names MethodChannel.Result.success, which takes an Object and returns void.
     */
    public final h_2 a() {
        return new h_2(1, this.result, MethodChannel.Result.class, "success", "success(Ljava/lang/Object;)V", 0, 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Function) && (obj instanceof f_2)) {
            // Both equals and hashCode go through a(), so they stay consistent with each other.
            return this.a().equals(((ResultSuccessCallback) ((f_2) obj)).a());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return a().hashCode();
    }
}
