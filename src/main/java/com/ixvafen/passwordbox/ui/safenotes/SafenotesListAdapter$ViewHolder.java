package com.ixvafen.passwordbox.ui.safenotes;
