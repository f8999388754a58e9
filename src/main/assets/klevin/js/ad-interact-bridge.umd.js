// Klevin ad bridge (UMD): the SDK's handlers as promises over WebViewJavascriptBridge, and the measure handlers
// that the SDK calls (klevin_measure_ad: the page's height; klevin_measure_main_resource: where the element
// marked data-klevin-main is, for the native video over it), in CSS px.
(function (root, factory) {
    if (typeof define === 'function' && define.amd) {
        define([], factory);
    } else if (typeof module === 'object' && module.exports) {
        module.exports = factory();
    } else {
        root.KlevinAdBridge = factory();
    }
})(this, function () {
    function bridge() {
        return window.WebViewJavascriptBridge;
    }

    function call(name, data) {
        return new Promise(function (resolve, reject) {
            bridge().callHandler(name, data, function (result) {
                if (result && result.code === 0) {
                    resolve(result);
                } else {
                    reject(result);
                }
            });
        });
    }

    function ok(para) {
        return {code: 0, msg: 'success', para: para};
    }

    function register() {
        bridge().registerHandler('klevin_measure_ad', function (data, respond) {
            respond(ok({height: document.documentElement.scrollHeight}));
        });
        bridge().registerHandler('klevin_measure_main_resource', function (data, respond) {
            var main = document.querySelector('[data-klevin-main]');
            if (!main) {
                respond({code: 1, msg: 'no main resource'});
                return;
            }
            var rect = main.getBoundingClientRect();
            respond(ok({left: rect.left, top: rect.top, width: rect.width, height: rect.height}));
        });
    }

    if (bridge()) {
        register();
    } else {
        document.addEventListener('WebViewJavascriptBridgeReady', register);
    }

    return {
        call: call,
        init: function () {
            return call('klevin_init', {});
        },
        event: function (type, para) {
            return call('klevin_events', {type: type, para: para || {}});
        },
        report: function (cmd, code, message, param) {
            return call('klevin_report', {cmd: cmd, code: code, message: message, param: param || {}});
        },
        performance: function (data) {
            return call('klevin_performance', {data: data});
        },
        isAppInstalled: function (pkgName) {
            return call('klevin_is_app_installed', {pkg_name: pkgName});
        },
        isVideoAd: function () {
            return call('klevin_is_videoAd', {});
        }
    };
});
