package com.ixvafen.passwordbox.ui.search;
