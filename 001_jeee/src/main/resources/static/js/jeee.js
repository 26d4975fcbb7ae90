/* 页面共用的小工具：RSA加密、JSON请求、列表分页、删除、行内编辑 */
var jeee = {
    root: (document.currentScript && document.currentScript.src || '').replace(/js\/jeee\.js.*$/, ''),

    /* 用模数和指数（16进制）做 RSA 加密，PKCS#1 v1.5 填充，返回16进制密文 */
    rsaEncrypt: function (text, modulusHex, exponentHex) {
        var n = BigInt('0x' + modulusHex), e = BigInt('0x' + exponentHex);
        var k = Math.ceil(modulusHex.length / 2);
        var m = new TextEncoder().encode(text);
        var ps = new Uint8Array(k - 3 - m.length);
        crypto.getRandomValues(ps);
        for (var i = 0; i < ps.length; i++) {
            while (ps[i] === 0) { ps[i] = Math.floor(Math.random() * 255) + 1; }
        }
        var hex = '0002';
        ps.forEach(function (b) { hex += (b < 16 ? '0' : '') + b.toString(16); });
        hex += '00';
        m.forEach(function (b) { hex += (b < 16 ? '0' : '') + b.toString(16); });
        var x = BigInt('0x' + hex), r = 1n, base = x % n;
        while (e > 0n) {
            if (e & 1n) { r = r * base % n; }
            base = base * base % n;
            e >>= 1n;
        }
        return r.toString(16).padStart(k * 2, '0');
    },

    /* GET/POST 表单参数，返回 ApiJson */
    get: function (url, params) {
        var q = new URLSearchParams(params || {}).toString();
        return jeee.fetch(url + (q ? (url.indexOf('?') < 0 ? '?' : '&') + q : ''), {});
    },
    post: function (url, params) {
        return jeee.fetch(url, {method: 'POST', body: new URLSearchParams(params || {})});
    },
    /* POST JSON 请求体 */
    postJson: function (url, obj) {
        return jeee.fetch(url, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(obj)});
    },
    fetch: function (url, options) {
        options.headers = Object.assign({'X-Requested-With': 'XMLHttpRequest'}, options.headers || {});
        return fetch(jeee.root + url, options).then(function (r) { return r.json(); }).then(function (json) {
            if (json.code !== 0) { alert(json.msg); throw new Error(json.msg); }
            return json;
        });
    }
};
