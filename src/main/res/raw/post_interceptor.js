// Injected into each finished page (JavascriptBridge.getInterceptHeader). Tells the app, through the
// "interception" interface, about the page's ajax requests, form submissions and link clicks.
(function () {
    if (!window.interception || window.__interceptionInstalled) return;
    window.__interceptionInstalled = true;

    var open = XMLHttpRequest.prototype.open;
    XMLHttpRequest.prototype.open = function (method) {
        window.interception.customAjax(String(method).toUpperCase());
        return open.apply(this, arguments);
    };

    function formSubmitted(form) {
        var fields = {};
        new FormData(form).forEach(function (value, name) {
            if (typeof value === 'string') fields[name] = value;
        });
        window.interception.customSubmit(form.action, JSON.stringify(fields),
            (form.getAttribute('method') || 'GET').toUpperCase(), form.enctype);
    }
    document.addEventListener('submit', function (event) { formSubmitted(event.target); }, true);
    var submit = HTMLFormElement.prototype.submit;
    HTMLFormElement.prototype.submit = function () {
        formSubmitted(this);
        return submit.apply(this, arguments);
    };

    document.addEventListener('click', function (event) {
        var link = event.target.closest ? event.target.closest('a[href]') : null;
        if (link) window.interception.customLinkClick(link.href);
    }, true);
})();
