// Klevin JS bridge, page side: messages are JSON objects, a call {handlerName, data, callbackId} and its answer
// {responseId, responseData}; they go to the SDK through KlevinJBInterface.notice (or prompt "_klevinjb"),
// and come from it through WebViewJavascriptBridge._handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 0;

    function send(message) {
        var text = JSON.stringify(message);
        if (window.KlevinJBInterface && window.KlevinJBInterface.notice) {
            window.KlevinJBInterface.notice(text);
        } else {
            window.prompt('_klevinjb', text);
        }
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data || {}};
            if (callback) {
                message.callbackId = 'js_cb_' + (++uniqueId);
                callbacks[message.callbackId] = callback;
            }
            send(message);
        },
        _handleMessageFromNative: function (text) {
            var message = JSON.parse(text);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var respond = function (data) {
                if (message.callbackId) {
                    send({responseId: message.callbackId, responseData: data});
                }
            };
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, respond);
            } else {
                respond({code: 1, msg: 'handler not found'});
            }
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
