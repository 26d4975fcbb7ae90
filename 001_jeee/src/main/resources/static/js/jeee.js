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
    },

    /* 表单字段转对象（JSON 保存用），同名多值的复选框取数组 */
    formJson: function (form) {
        var obj = {};
        new FormData(form).forEach(function (v, k) {
            if (k in obj) { obj[k] = [].concat(obj[k], v); } else { obj[k] = v; }
        });
        return obj;
    },

    /*
     * 列表：从 JSON 分页接口（data.list、data.count）读行，填入表格，带分页、勾选、行内编辑。
     * options: url, table（表格元素）, columns [{field, title, edit, render(row)}], filter（查询表单，可选），
     *          edit（行内编辑接口：id, field, value），pageSize（-1 不分页），params（固定参数）
     */
    list: function (options) {
        var table = options.table, pageNo = 1, pageSize = options.pageSize || 10;
        var grid = {
            rows: [],
            reload: function (page) {
                pageNo = page || pageNo;
                var params = Object.assign({pageNo: pageNo, pageSize: pageSize}, options.params || {},
                    options.filter ? jeee.formJson(options.filter) : {});
                return jeee.get(options.url, params).then(function (json) {
                    var data = json.data || {}, list = Array.isArray(data) ? data : (data.list || []);
                    grid.rows = list;
                    var html = '<tr><th></th>' + options.columns.map(function (c) { return '<th>' + c.title + '</th>'; }).join('') + '</tr>';
                    list.forEach(function (row, i) {
                        html += '<tr><td><input type="checkbox" value="' + row.id + '"' + (row.layChecked || row.checked ? ' checked' : '') + '></td>';
                        options.columns.forEach(function (c) {
                            var v = c.render ? c.render(row, i) : jeee.text(row[c.field]);
                            html += c.edit ? '<td contenteditable="true" data-id="' + row.id + '" data-field="' + c.field + '">' + v + '</td>' : '<td>' + v + '</td>';
                        });
                        html += '</tr>';
                    });
                    table.innerHTML = html;
                    if (!Array.isArray(data) && pageSize !== -1) {
                        var pages = Math.max(1, Math.ceil((data.count || 0) / pageSize));
                        var pager = document.createElement('caption');
                        pager.style.captionSide = 'bottom';
                        pager.innerHTML = '共 ' + (data.count || 0) + ' 条 ' + (pageNo > 1 ? '<a href="#" data-page="' + (pageNo - 1) + '">上一页</a> ' : '')
                            + pageNo + '/' + pages + (pageNo < pages ? ' <a href="#" data-page="' + (pageNo + 1) + '">下一页</a>' : '');
                        table.appendChild(pager);
                    }
                    return json;
                });
            },
            /* 勾选的行id */
            checked: function () {
                return Array.prototype.map.call(table.querySelectorAll('td input:checked'), function (c) { return c.value; });
            }
        };
        table.addEventListener('click', function (e) {
            if (e.target.dataset.page) { e.preventDefault(); grid.reload(+e.target.dataset.page); }
        });
        table.addEventListener('blur', function (e) {
            var td = e.target;
            if (options.edit && td.dataset && td.dataset.field) {
                jeee.post(options.edit, {id: td.dataset.id, field: td.dataset.field, value: td.textContent.trim()});
            }
        }, true);
        if (options.filter) {
            options.filter.addEventListener('submit', function (e) { e.preventDefault(); grid.reload(1); });
        }
        grid.reload(1);
        return grid;
    },

    /* 删除勾选的行：ids 以逗号分隔 */
    del: function (url, grid) {
        var ids = grid.checked();
        if (!ids.length || !confirm('确定删除选中的 ' + ids.length + ' 条?')) { return; }
        jeee.post(url, {ids: ids.join(',')}).then(function () { grid.reload(); });
    },

    /* 转义后显示 */
    text: function (v) {
        return v === null || v === undefined ? '' : String(v).replace(/[&<>"]/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
        });
    }
};
