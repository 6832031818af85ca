package account

import app.ai.ApiClient

/**
 * The settings screen's account client: the settings tasks in app.listeners call the account
 * API's requests (login code, verify, account, devices, cloud dictionary) on it.
 */
class AccountService : ApiClient()
