package com.ixvafen.passwordbox.ui.sharepassword;
