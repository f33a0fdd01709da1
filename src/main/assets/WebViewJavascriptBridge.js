// Page half of the bridge: BridgeWebView loads it into each page.
(function() {
	if (window.WebViewJavascriptBridge) return;
	var callbacks = {};
	var uniqueId = 0;
	var messageHandler;
	// Hands native a message, keeping its callback until the reply.
	function post(message, callback) {
		if (callback) {
			message.callbackId = 'cb_' + (uniqueId++);
			callbacks[message.callbackId] = callback;
		}
		bridge.postMessage(JSON.stringify(message));
	}
	window.WebViewJavascriptBridge = {
		init: function(handler) {
			messageHandler = handler;
		},
		send: function(data, callback) {
			post({ data: data }, callback);
		},
		callHandler: function(handlerName, data, callback) {
			post({ handlerName: handlerName, data: data }, callback);
		},
		// Native's way in: a reply, or data for the page's handler.
		_handleMessageFromNative: function(json) {
			var message = JSON.parse(json);
			if (message.responseId) {
				var callback = callbacks[message.responseId];
				delete callbacks[message.responseId];
				if (callback) {
					callback(message.responseData);
				}
			} else if (messageHandler) {
				messageHandler(message.data, function(responseData) {
					if (message.callbackId) {
						post({ responseId: message.callbackId, responseData: responseData });
					}
				});
			}
		}
	};
})();
