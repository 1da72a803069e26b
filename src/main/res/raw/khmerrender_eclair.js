// Stand-in for the KhmerRender script, which can't be had here.
// WebFragment's getKhmerRenderString drops these comment lines and hands the rest to loadUrl.
javascript:void(0);
